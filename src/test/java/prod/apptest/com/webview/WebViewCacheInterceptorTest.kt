/*
 * Checks the WebView cache interceptor against a local MockWebServer: which requests it answers,
 * how often it goes to the network, and what it leaves in the cache directory. Each test sets up
 * the shared instance from WebViewCacheInterceptorInst.getInstance() with the same directory, so
 * files written by one test can still be on disk for the next. OKHttpFile.getCacheFile reads that
 * directory directly, which lets the tests check a stored body without going through the
 * interceptor. The last test writes an entry's two files by hand, named after the MD5 hex of the
 * URL with the suffixes .0 and .1.
 */
package prod.apptest.com.webview

import android.app.Application
import android.net.Uri
import android.webkit.WebResourceRequest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import prod.apptest.com.webview.config.CacheExtensionConfig
import prod.apptest.com.webview.utils.OKHttpFile
import java.io.File
import java.util.zip.GZIPOutputStream

/**
 * Uses a plain Application, so the app's own startup code takes no part.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebViewCacheInterceptorTest {
    private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "web_view_cache")

    /**
     * A minimal request in which only the URL and the method vary; it has no headers and is not
     * for the main frame.
     */
    private fun req(u: String, m: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(u)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = m
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun cacheableGetIsFetchedOnceThenServedFromCacheDir() {
        val server = MockWebServer()
        // Three responses are queued although only one should be used, so an extra fetch would not
        // fail for lack of a response but would show up in requestCount.
        repeat(3) { server.enqueue(MockResponse().setBody("{\"a\":1}")) }
        val inst = WebViewCacheInterceptorInst.getInstance()
        // The FORCE type, with json added as cacheable and html removed, decides which of the URLs
        // below are cached.
        inst.init(WebViewCacheInterceptor.Builder(RuntimeEnvironment.getApplication()).setCachePath(dir)
            .setCacheExtensionConfig(CacheExtensionConfig().addExtension("json").removeExtension("html"))
            .setCacheType(CacheType.FORCE))
        val url = server.url("/d.json").toString()
        // Both reads of the same URL must return the full body.
        repeat(2) {
            assertEquals("{\"a\":1}", inst.interceptRequest(req(url, "GET"))!!.data.use { it.readBytes().decodeToString() })
        }
        // Only the first read went to the network; the second was served from the cache.
        assertEquals(1, server.requestCount)
        assertEquals("{\"a\":1}", OKHttpFile.getCacheFile(dir, url)!!.use { it.readBytes().decodeToString() })
        // html was removed from the cacheable extensions, so the interceptor returns null and lets
        // the WebView load it itself.
        assertNull(inst.interceptRequest(req(server.url("/i.html").toString(), "GET")))
        // POST is never intercepted, and requestCount staying at 1 confirms that neither call made
        // a fetch.
        assertNull(inst.interceptRequest(req(url, "POST")))
        assertEquals(1, server.requestCount)
        server.shutdown()
    }

    @Test
    fun redirectsAndMissingFilesAreNeverServedFromTheCache() {
        val server = MockWebServer()
        // The dispatcher answers by path, so repeated requests get the same reply.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/old.js" -> MockResponse().setResponseCode(301).setHeader("Location", "/new.js")
                    .setBody("<html>Moved Permanently</html>")
                "/new.js" -> MockResponse().setBody("var b = 2")
                else -> MockResponse().setResponseCode(404).setBody("<html>Not Found</html>")
            }
        }
        val inst = WebViewCacheInterceptorInst.getInstance()
        inst.init(WebViewCacheInterceptor.Builder(RuntimeEnvironment.getApplication()).setCachePath(dir))
        repeat(2) {
            // The 301 is followed, and the body of the redirect target is returned.
            assertEquals("var b = 2", inst.interceptRequest(req(server.url("/old.js").toString(), "GET"))!!.data.use { it.readBytes().decodeToString() })
            // A 404 gives null, so the WebView handles the error itself.
            assertNull(inst.interceptRequest(req(server.url("/gone.js").toString(), "GET")))
        }
        // Neither the redirect nor the 404 left a cache entry under its own URL.
        assertNull(OKHttpFile.getCacheFile(dir, server.url("/old.js").toString()))
        assertNull(OKHttpFile.getCacheFile(dir, server.url("/gone.js").toString()))
        server.shutdown()
    }

    @Test
    fun gzipBodyIsDecodedAndMissingFileIsMiss() {
        val url = "http://127.0.0.1/a.js"
        // Cache entry files are named after the MD5 hex of the URL.
        val key = url.encodeUtf8().md5().hex()
        dir.mkdirs()
        // The .0 file holds the metadata lines, including the URL, method, status line and a
        // Content-Encoding: gzip header; the .1 file holds the body.
        File(dir, "$key.0").writeText("$url\nGET\n0\nHTTP/1.1 200 OK\n1\nContent-Encoding: gzip\n")
        GZIPOutputStream(File(dir, "$key.1").outputStream()).use { it.write("var x=1".toByteArray()) }
        // Because of the gzip header, getCacheFile returns the decompressed text.
        assertEquals("var x=1", OKHttpFile.getCacheFile(dir, url)!!.use { it.readBytes().decodeToString() })
        File(dir, "$key.1").delete()
        // Without the body file, the entry counts as a miss.
        assertNull(OKHttpFile.getCacheFile(dir, url))
        File(dir, "$key.1").writeText("var x=1")
        File(dir, "$key.0").delete()
        // Without the metadata file, even a present body counts as a miss.
        assertNull(OKHttpFile.getCacheFile(dir, url))
    }
}
