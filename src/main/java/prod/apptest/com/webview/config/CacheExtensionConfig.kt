/*
 * Holds a mutable set of cacheable extensions, seeded with page, image, font and media types.
 * Adding, removing and checking all lowercase the extension first, so "PNG" matches "png".
 */
package prod.apptest.com.webview.config

/** URL path extensions whose GET responses the web cache stores. */
class CacheExtensionConfig {
    private val extensions = HashSet(STATIC)

    fun addExtension(ext: String): CacheExtensionConfig = apply { extensions.add(ext.lowercase()) }

    fun removeExtension(ext: String): CacheExtensionConfig = apply { extensions.remove(ext.lowercase()) }

    fun canCache(ext: String): Boolean = ext.lowercase() in extensions

    companion object {
        private val STATIC = setOf(
            "html", "htm", "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "woff", "woff2", "ttf", "otf", "eot", "swf", "mp3", "mp4", "wav", "ogg", "webm",
        )
    }
}
