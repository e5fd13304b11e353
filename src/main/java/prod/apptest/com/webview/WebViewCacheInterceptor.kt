/*
 * Answers WebView resource requests from its own OkHttp client with a disk cache, and returns null
 * for anything it does not handle so the WebView fetches that itself. Only GETs whose last path
 * segment ends in a configured extension are handled. In FORCE mode, a file already found under
 * the cache path is served without a request, and a network interceptor marks successful responses
 * as cacheable for a year. NORMAL mode leaves caching to the server's headers. Network failures
 * and unsuccessful answers return null.
 */
package prod.apptest.com.webview

import android.content.Context
import android.util.Log
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import okhttp3.Cache
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import prod.apptest.com.webview.config.CacheExtensionConfig
import prod.apptest.com.webview.utils.OKHttpFile
import java.io.File
import java.util.concurrent.TimeUnit

/** Serves the WebView's GETs for cacheable extensions through an OkHttp disk cache. */
class WebViewCacheInterceptor private constructor(b: Builder) {
    private val cachePath = b.cachePath
    private val extensionConfig = b.extensionConfig
    private val cacheType = b.cacheType
    private val debug = b.debug
    private val client: OkHttpClient

    init {
        val builder = OkHttpClient.Builder()
            .cache(Cache(cachePath, b.cacheSize))
            .connectTimeout(b.connectTimeout, TimeUnit.SECONDS)
            .readTimeout(b.readTimeout, TimeUnit.SECONDS)
        if (cacheType == CacheType.FORCE) {
            // Rewrite the caching headers so OkHttp's Cache stores every successful response and
            // no other (a stored redirect or error would be served as the file).
            builder.addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                if (!response.isSuccessful) response.newBuilder().header("Cache-Control", "no-store").build()
                else response.newBuilder().removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=31536000").build()
            }
        }
        client = builder.build()
    }

    /** Returns the response for a cacheable GET, or null to let the WebView load it itself. */
    fun interceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        if (request == null || request.method != "GET") return null
        val url = request.url.toString()
        // Takes the text after the last dot of the last segment, so "/a/app.min.js" gives "js" and
        // "/api/list" gives "", which no configured extension matches.
        val ext = request.url.lastPathSegment?.substringAfterLast('.', "") ?: ""
        if (!extensionConfig.canCache(ext)) return null
        // This is null when the extension has no known MIME type.
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase())
        if (cacheType == CacheType.FORCE) {
            // A file found for the URL is served as is, with no network call.
            OKHttpFile.getCacheFile(cachePath, url)?.let {
                if (debug) Log.d(TAG, "from cache: $url")
                return WebResourceResponse(mime, "UTF-8", it)
            }
        }
        return try {
            // Sends the WebView's own request headers so the server sees the same request the page
            // made.
            val call = Request.Builder().url(url).headers((request.requestHeaders ?: emptyMap()).toHeaders())
            val response = client.newCall(call.build()).execute()
            if (!response.isSuccessful) {
                // Closing releases the connection, and null lets the WebView load the URL itself.
                response.close()
                return null
            }
            if (debug) Log.d(TAG, "from network: $url")
            // The open body stream goes to the WebView, which reads it, so the response is not
            // closed here.
            WebResourceResponse(mime, "UTF-8", response.body!!.byteStream())
        } catch (e: Exception) {
            // Any exception, including a timeout or an unreachable host, falls back to the
            // WebView's own load.
            if (debug) Log.d(TAG, "fetch failed: $url", e)
            null
        }
    }

    /**
     * Defaults are a web_view_cache folder in cacheDir, 100 MB (104,857,600 bytes), 20 s connect
     * and read timeouts, FORCE mode and debug off. Each setter returns the builder for chaining.
     */
    class Builder(context: Context) {
        internal var cachePath = File(context.cacheDir, "web_view_cache")
        internal var cacheSize = 100L * 1024 * 1024
        internal var connectTimeout = 20L
        internal var readTimeout = 20L
        internal var extensionConfig = CacheExtensionConfig()
        internal var cacheType = CacheType.FORCE
        internal var debug = false

        fun setCachePath(file: File): Builder = apply { cachePath = file }
        fun setCacheSize(size: Long): Builder = apply { cacheSize = size }
        fun setConnectTimeoutSecond(seconds: Long): Builder = apply { connectTimeout = seconds }
        fun setReadTimeoutSecond(seconds: Long): Builder = apply { readTimeout = seconds }
        fun setCacheExtensionConfig(config: CacheExtensionConfig): Builder = apply { extensionConfig = config }
        fun setCacheType(type: CacheType): Builder = apply { cacheType = type }
        fun setDebug(debug: Boolean): Builder = apply { this.debug = debug }
        fun build(): WebViewCacheInterceptor = WebViewCacheInterceptor(this)
    }

    private companion object {
        const val TAG = "WebViewCache"
    }
}
