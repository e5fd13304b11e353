package prod.apptest.com

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prod.apptest.com.activity.X5_Activity
import server.DomainRouteServer

/**
 * The README's start: runs AppTestApp and the launcher X5_Activity in Robolectric against the
 * domain-route stand-in on 127.0.0.1:18080 (the manifest's merchant_url) and prints what the
 * WebView loaded. Not a test (surefire skips it); `mvn -q test-compile exec:java@start` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        // Port 18080 is the manifest's merchant_url, and the server lists itself as the route.
        val server = DomainRouteServer(18080, listOf("http://127.0.0.1:18080"))
        server.start()
        try {
            val activity = Robolectric.buildActivity(X5_Activity::class.java).setup().get()
            val webView = shadowOf(activity.webView)
            val deadline = System.currentTimeMillis() + 30_000
            // The main looper is idled in the loop because resolution posts the page load back to
            // it. The loop gives up after 30 s.
            while (webView.lastLoadedUrl == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            println("WebView loaded: " + webView.lastLoadedUrl)
        } finally {
            // Stopped in finally so the port is freed even if the activity fails.
            server.stop()
        }
    }
}
