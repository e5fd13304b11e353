/*
 * Drives the launcher X5_Activity and OpenWebActivity through Robolectric and checks what their
 * WebViews load, what overlays and dialogs show and what the page bridges pass on. Each test sets
 * AppTestApp settings or preferences, builds the activity and, where loading is asynchronous,
 * calls waitForPage, which idles the main looper until the WebView shadow records a URL or 20 s
 * pass. Live domains come from DomainRouteServer on a free port and are stopped in finally blocks.
 * The loading flag on X5_Activity is reset before every test.
 */
package prod.apptest.com.activity

import alert.AppAlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import webview.GoogleLoginBridge
import com.appsflyer.AppsFlyerLib
import com.fm.openinstall.OpenInstall
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import prod.apptest.com.AppTestApp
import prod.apptest.com.R
import webview.InstallTask
import server.DomainRouteServer

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Before
    fun freshProcess() {
        // The flag lives on the class rather than an instance, so a value left by an earlier test
        // would carry over.
        X5_Activity.isLoading = false
    }

    private fun waitForPage(activity: X5_Activity): String? {
        val deadline = System.currentTimeMillis() + 20_000
        // Idling runs posted main-thread work while the sleep gives background resolution time;
        // the result is null if nothing loaded before the deadline.
        while (shadowOf(activity.webView).lastLoadedUrl == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return shadowOf(activity.webView).lastLoadedUrl
    }

    /** A domain-route server on a free port that lists itself. */
    private fun routeServer(): Pair<String, DomainRouteServer> {
        // A probe on port 0 learns a free port and is stopped; a second server then binds that
        // same port, because its route list must name the port before it starts.
        val probe = DomainRouteServer(0, emptyList()).start()
        val port = probe.boundPort
        probe.stop()
        val domain = "http://127.0.0.1:$port"
        return domain to DomainRouteServer(port, listOf(domain)).start()
    }

    @Test
    fun launcherLoadsThePageOfTheResolvedDomain() {
        val (domain, live) = routeServer()
        try {
            AppTestApp.merchantUrl = domain
            val activity = Robolectric.buildActivity(X5_Activity::class.java).setup().get()
            // Right after setup the progress overlay is visible with the loading label, before any
            // page has loaded.
            assertEquals(View.VISIBLE, activity.progressOverlay.visibility)
            assertEquals(activity.getString(R.string.loading), activity.progressOverlay.label.text.toString())
            // The resolved domain gets the path /m/index.html and the affiliateCode parameter.
            assertEquals("$domain/m/index.html?affiliateCode=aff01", waitForPage(activity))
            val client = shadowOf(activity.webView).webViewClient
            // Reporting page finished through the client hides the overlay.
            client.onPageFinished(activity.webView, domain)
            assertEquals(View.GONE, activity.progressOverlay.visibility)
            // the page's static files go through the web cache
            val files = MockWebServer()
            files.enqueue(MockResponse().setBody("var a = 1"))
            val script = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(files.url("/app.js").toString())
                override fun isForMainFrame() = false
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            // The intercepted response's body holds exactly what the mock server served.
            val served = client.shouldInterceptRequest(activity.webView, script)!!
            assertEquals("var a = 1", served.data.bufferedReader().readText())
            files.shutdown()
        } finally {
            live.stop()
        }
    }

    /** With an AppsFlyer key in the manifest, AppsFlyer starts, the page loads and its events reach AppsFlyer. */
    @Test
    fun anAppsFlyerKeyStartsAppsFlyerAndThePageEventsReachIt() {
        val app = AppTestApp.instance
        val packages = shadowOf(app.packageManager)
        // The key is put into the installed package's metadata before onCreate runs, so startup
        // sees it.
        packages.getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString("APPSFLYER_KEY", "afKey1")
        // an installed app has an installer, which AppsFlyer reads for every event
        packages.setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        // Debug logging is what puts AppsFlyer's start message into ShadowLog for the check below.
        AppsFlyerLib.getInstance().setDebugLog(true)
        val (domain, live) = routeServer()
        try {
            app.onCreate()
            assertTrue(ShadowLog.getLogs().any { it.tag.startsWith("AppsFlyer") && it.msg.startsWith("Starting AppsFlyer") })
            AppTestApp.merchantUrl = domain
            val activity = Robolectric.buildActivity(X5_Activity::class.java).setup().get()
            assertEquals("$domain/m/index.html?affiliateCode=aff01", waitForPage(activity))
            (shadowOf(activity.webView).getJavascriptInterface("Android") as GoogleLoginBridge).eventTracker("buy", "{\"s\":\"x\"}")
            val deadline = System.currentTimeMillis() + 20_000
            // Finds the app's log line for AppsFlyer's first request; the loop waits up to 20 s
            // because sending happens off the test thread.
            fun answer() = ShadowLog.getLogsForTag("AppShell_log").lastOrNull { it.msg.startsWith("AppsFlyer request 1 ") }?.msg
            while (answer() == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
            // AppsFlyer took the event with the key; only its sending fails here (no AppsFlyer server)
            assertTrue(answer(), answer()!!.startsWith("AppsFlyer request 1 failed: 40 "))
            assertTrue(ShadowLog.getLogsForTag("window.Android").none { it.msg == "eventTracker AF failure" })
        } finally {
            live.stop()
            // AppsFlyer is stopped so it does not keep running into later tests.
            AppsFlyerLib.getInstance().stop(true, app)
        }
    }

    @Test
    fun lastUrlUnderADayLoadsAtOnceAndAnOlderOneDoesNot() {
        val prefs = AppTestApp.instance.prefs!!
        // The merchant URL points at a local port with no domain server, so only the saved last
        // URL can be loaded.
        AppTestApp.merchantUrl = "http://127.0.0.1:9"
        // A last URL saved an hour ago is loaded during setup itself, with no waiting.
        prefs.edit().putString(AppTestApp.lastUrlCacheKey, "http://cached.test")
            .putLong(AppTestApp.lastUrlTimeKey, System.currentTimeMillis() - 3_600_000L).commit()
        val fresh = Robolectric.buildActivity(X5_Activity::class.java).setup().get()
        assertEquals("http://cached.test/m/index.html?affiliateCode=aff01", shadowOf(fresh.webView).lastLoadedUrl)

        // the first screen's resolver drops the URL before its speed test; put it back, now 25 h old
        while (prefs.getString(AppTestApp.lastUrlCacheKey, null) != "") Thread.sleep(10)
        prefs.edit().putString(AppTestApp.lastUrlCacheKey, "http://cached.test")
            .putLong(AppTestApp.lastUrlTimeKey, System.currentTimeMillis() - 25 * 3_600_000L).commit()
        // At 25 hours old the saved URL is neither loaded nor kept as cachedUrl.
        val stale = Robolectric.buildActivity(X5_Activity::class.java).setup().get()
        assertNull(shadowOf(stale.webView).lastLoadedUrl)
        assertNull(stale.cachedUrl)
    }

    @Test
    fun noNetworkShowsTheRetryDialogWhoseButtonResolvesAgain() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, setup shows the retry dialog instead of loading a page.
        shadowOf(manager).setActiveNetworkInfo(null)
        AppTestApp.merchantUrl = "http://127.0.0.1:9"
        val activity = Robolectric.buildActivity(X5_Activity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AppAlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The message ends with a code in parentheses: 3 to 5 digits, then two groups of four
        // characters, joined by hyphens.
        assertTrue(message, Regex(".* \\(\\d{3,5}-.{4}-.{4}\\)").matches(message))
        assertEquals(View.VISIBLE, activity.overlayView.visibility)

        // Saving a last URL before the click lets the test see the retry clear it to an empty
        // string.
        AppTestApp.instance.saveLastUrl("http://old.test", true)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", AppTestApp.instance.prefs!!.getString(AppTestApp.lastUrlCacheKey, null))
        // After the click a different dialog is showing, so the retry ran the check again rather
        // than keeping the first dialog.
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun openInstallDataReachesThePageAsAJsLiteral() {
        // With a key set and install data waiting, setup hands the data to the page as a
        // javascript: URL that dispatches openinstall-init with the JSON as its detail.
        AppTestApp.openInstallKey = "key1"
        OpenInstall.installData = "{\"room\":7}"
        try {
            val activity = Robolectric.buildActivity(X5_Activity::class.java).setup().get()
            assertEquals(
                "javascript:(function() { var e = new CustomEvent('openinstall-init',{detail:{\"room\":7}}); document.dispatchEvent(e)})()",
                shadowOf(activity.webView).lastLoadedUrl
            )
            OpenInstall.installData = "50%"
            OpenInstall.getInstall(InstallTask(activity, 1))
            assertTrue(shadowOf(activity.webView).lastLoadedUrl, shadowOf(activity.webView).lastLoadedUrl.contains("{detail:\"50\\u0025\"}"))
        } finally {
            // installData lives on OpenInstall, so it is cleared to keep it out of other tests.
            OpenInstall.installData = null
        }
    }

    @Test
    fun secondScreenLoadsItsUrlGoesBackInsideAndClosesFromItsButton() {
        // OpenWebActivity loads the URL given in its Url extra.
        val activity = Robolectric.buildActivity(
            OpenWebActivity::class.java, Intent().putExtra("Url", "http://127.0.0.1:9/promo")
        ).setup().get()
        val web = shadowOf(activity.webView)
        assertEquals("http://127.0.0.1:9/promo", web.lastLoadedUrl)

        // With history to go back to, back press goes back in the WebView and the activity keeps
        // running.
        web.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertTrue(!activity.isFinishing)

        // Clicking the overlay's view finishes the screen.
        activity.overlay.config.view.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun landscapeHidesTheStatusBarAndPortraitBringsItBack() {
        val activity = Robolectric.buildActivity(X5_Activity::class.java).setup().get()
        val landscape = Configuration(activity.resources.configuration)
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE
        // Landscape sets FLAG_FULLSCREEN on the window and portrait clears it; the WebView's
        // parent fits system windows afterwards.
        activity.onConfigurationChanged(landscape)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        landscape.orientation = Configuration.ORIENTATION_PORTRAIT
        activity.onConfigurationChanged(landscape)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
        assertTrue((activity.webView.parent as View).fitsSystemWindows)
    }

    @Test
    fun buildUrlAddsTheMerchantParametersAndReplacesExistingOnes() {
        // The domain gets /m/index.html, then affiliateCode, tid and gaid in that order; a gaid of
        // "0" is left out.
        AppTestApp.tid = "t9"
        assertEquals(
            "http://a.test/m/index.html?affiliateCode=aff01&tid=t9&gaid=g1",
            X5_Activity.buildUrl("http://a.test", "g1")
        )
        assertEquals("http://a.test/m/index.html?affiliateCode=aff01&tid=t9", X5_Activity.buildUrl("http://a.test", "0"))
        // tid is set to y and only the first a survives: the duplicate a=2 is dropped.
        val replaced = X5_Activity.replaceQueryParameter(Uri.parse("http://a.test/?a=1&tid=x&a=2"), "tid", "y")
        assertEquals("http://a.test/?a=1&tid=y", replaced.toString())
        // In single-line mode the URL's own path is kept and no /m/index.html is added; a null
        // gaid adds nothing.
        AppTestApp.isSingleLine = true
        assertEquals("http://a.test/p?affiliateCode=aff01&tid=t9", X5_Activity.buildUrl("http://a.test/p", null))
    }
}
