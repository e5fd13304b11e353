package util

object UrlUtils {
    /** The user agent the app's WebViews and requests send. */
    @JvmStatic
    var userAgent: String? = null

    /** The url without its #fragment; with [removeQuery] also without its ?query. */
    @JvmStatic
    fun getCleanURL(url: String, removeQuery: Boolean): String {
        // Fragment first. E.g. "p?q=1#f" gives "p?q=1", or "p" with removeQuery.
        var clean = url.substringBefore('#')
        if (removeQuery) clean = clean.substringBefore('?')
        return clean
    }
}
