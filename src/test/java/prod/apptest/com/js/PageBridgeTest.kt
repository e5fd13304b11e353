/*
 * Exercises the JavaScript interfaces that OpenWebActivity registers on its WebView by calling
 * their Kotlin methods directly, not from page script. Answers to the page are read from the
 * shadow WebView's lastLoadedUrl, because the bridge replies by loading a javascript: URL that
 * calls a named window function, and callback builds that exact URL. Many bridge methods finish on
 * the main looper or in task listeners, so the tests call idle before they check anything. Other
 * effects are read from Robolectric shadows: started activities, requested permissions, toasts,
 * dialogs, SharedPreferences and the window's status bar state. Some tests also set values on
 * AppTestApp itself, such as openInstallKey, adjustAppToken and the instance's webView.
 */
package prod.apptest.com.js

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowInsetsControllerCompat
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustSessionSuccess
import com.fm.openinstall.OpenInstall
import app.mixed.callbacks.MultiTypeHolder
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import prod.apptest.com.AppTestApp
import prod.apptest.com.activity.OpenWebActivity
import tracking.AttributionListener
import webview.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PageBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup() takes the activity through create, start and resume, so the WebView and its
     * interfaces exist before any test code runs.
     */
    private val act = Robolectric.buildActivity(OpenWebActivity::class.java, Intent().putExtra("Url", "http://127.0.0.1:1/x")).setup().get()
    private val web = shadowOf(act.webView)
    /**
     * The object registered under the name Android. Its class is GoogleLoginBridge, even for
     * methods that have nothing to do with sign-in.
     */
    private val android = web.getJavascriptInterface("Android") as GoogleLoginBridge
    /**
     * Runs the queued main-looper tasks, which is where posted callbacks and listeners run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Builds the URL the bridge loads to call window.<name> with one string argument; for example,
     * callback("onFcm", "t") gives javascript:window.onFcm('t').
     */
    private fun callback(name: String, value: String) = "javascript:window.$name('$value')"

    /** Version, storage round trip, intents and closing. */
    @Test
    fun androidBridgeMethods() {
        assertEquals("1.0.0", android.getVersion())
        android.storageSetItem("k", "v")
        // Stored keys get a JS_ prefix in the web_view_storage preferences file, so k is saved as
        // JS_k.
        assertEquals("v", app.getSharedPreferences("web_view_storage", 0).getString("JS_k", null))
        assertEquals("v", android.storageGetItem("k"))
        android.storageRemoveItem("k")
        // A removed or missing key reads as the empty string, not null.
        assertEquals("", android.storageGetItem("k"))

        // The intent: URI carries a scheme, launch flags and an explicit component. The checks
        // below expect only the rebuilt data URI to survive, with the flags replaced by
        // FLAG_ACTIVITY_NEW_TASK, the component dropped and the browsable category added.
        android.openAndroid("intent://host/p#Intent;scheme=foo;launchFlags=0x10000043;component=a.b/.C;end")
        val opened = shadowOf(act).nextStartedActivity
        assertEquals("foo://host/p", opened.dataString)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.flags)
        assertNull(opened.component)
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE))

        // Sharing goes through a chooser that wraps the send intent, so the text is read from the
        // wrapped intent.
        android.nativeShare("T", "msg")
        val chooser = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("msg", share.getStringExtra(Intent.EXTRA_TEXT))

        // openWebView starts another instance of the same activity, with the URL in the Url extra.
        android.openWebView("http://127.0.0.1:1/second")
        val second = shadowOf(act).nextStartedActivity
        assertEquals(OpenWebActivity::class.java.name, second.component!!.className)
        assertEquals("http://127.0.0.1:1/second", second.getStringExtra("Url"))

        android.closeWebView()
        assertTrue(act.isFinishing)
    }

    /** EventTracker logs typed parameters; register reaches OpenInstall only with a key. */
    @Test
    fun eventTrackerLogsAndReportsRegister() {
        // events holds each logged event as a pair of name and Bundle; last() is the one just
        // logged.
        val events = FirebaseAnalytics.getInstance(act).events
        // Strings, ints and doubles keep their types in the Bundle, while the boolean b is
        // expected to be dropped.
        android.eventTracker("buy", """{"s":"x","i":2,"d":1.5,"b":true}""")
        val params = events.last().second!!
        assertEquals("buy", events.last().first)
        assertEquals("x", params.getString("s"))
        assertEquals(2, params.getInt("i"))
        assertEquals(1.5, params.getDouble("d"), 0.0)
        assertFalse(params.containsKey("b"))
        // Malformed JSON gives an empty Bundle instead of throwing.
        assertTrue(JsBridge.jsonToBundle("{bad").isEmpty)

        // The count is read first, so reports made before this test don't affect the result.
        val before = OpenInstall.registerCount
        android.eventTracker("register", "{}")
        // With no openInstallKey set, the register event is not reported.
        assertEquals(before, OpenInstall.registerCount)
        AppTestApp.openInstallKey = "key"
        android.eventTracker("register", "{}")
        android.eventTracker("login", "{}")
        // Once a key is set, register is reported and login is not, so the count rises by exactly
        // one over the two calls.
        assertEquals(before + 1, OpenInstall.registerCount)
    }

    /** GoogleLogin -> sign-in result -> Firebase credential -> token callback; a cancelled sign-in or no id token fails. */
    @Test
    fun googleLoginCallsBackWithToken() {
        // Each call starts a new sign-in, answers its activity result with the given data and
        // returns the URL the bridge loaded in reply.
        fun signIn(result: Intent?): String {
            android.googleLogin("onGoogle")
            // googleLogin is expected to start an activity for result, and that same intent is fed
            // back so the request code matches.
            val request = shadowOf(act).nextStartedActivityForResult.intent
            shadowOf(act).receiveResult(request, Activity.RESULT_OK, result)
            idle()
            return web.lastLoadedUrl
        }
        // The account travels in the googleSignInAccount extra; a null token gives an account
        // without an id token.
        fun account(token: String?) = Intent().putExtra("googleSignInAccount", GoogleSignInAccount(token))
        assertEquals(callback("onGoogle", "tok-1"), signIn(account("tok-1")))
        // A null result intent counts as a cancelled sign-in and is reported as a string that
        // begins with Failure: .
        assertTrue(signIn(null).startsWith("javascript:window.onGoogle('Failure: "))
        // A success right after a failure shows that the failed attempt leaves nothing behind that
        // blocks the next one.
        assertEquals(callback("onGoogle", "tok-2"), signIn(account("tok-2")))
        assertTrue(signIn(account(null)).startsWith("javascript:window.onGoogle('Failure: "))
        // Calls the listener directly with a failed task; the page receives Failure: followed by
        // the exception's toString().
        val expired = Tasks.forException<Any>(IllegalStateException("expired"))
        ResultScriptListener(act, expired, 0).onComplete(expired)
        assertEquals(callback("onGoogle", "Failure: java.lang.IllegalStateException: expired"), web.lastLoadedUrl)
    }

    /** OAuth and Facebook sign-in hand the user's token to their callbacks; no provider fails. */
    @Test
    fun oauthAndFacebookLoginCallBack() {
        android.oauthLogin("apple.com", "onOauth")
        idle()
        // The expected token is read from the signed-in user after the call, so the bridge must
        // pass on that user's id token.
        assertEquals(callback("onOauth", FirebaseAuth.getInstance().currentUser!!.idToken!!), web.lastLoadedUrl)
        android.facebookLogin("onFb")
        idle()
        assertEquals(callback("onFb", FirebaseAuth.getInstance().currentUser!!.idToken!!), web.lastLoadedUrl)
        // An empty provider id is expected to fail with IllegalArgumentException, which reaches
        // the page as a Failure: string.
        android.oauthLogin("", "onOauth")
        idle()
        assertTrue(web.lastLoadedUrl.startsWith("javascript:window.onOauth('Failure: java.lang.IllegalArgumentException"))
        val expired = Tasks.forException<Any>(IllegalStateException("expired"))
        // A failed task given straight to the holder's onComplete is reported to onOauth as
        // Failure: plus the exception's toString().
        MultiTypeHolder(TaskSuccessListener(act, 1), expired, 5, false).onComplete(expired)
        assertEquals(callback("onOauth", "Failure: java.lang.IllegalStateException: expired"), web.lastLoadedUrl)
    }

    /** GetFcmToken gives the token and asks for the push permission; a denial shows the hint and the settings dialog. */
    @Test
    fun fcmTokenAndPushPermission() {
        // One getFcmToken call both answers with the token and asks for POST_NOTIFICATIONS, so it
        // covers both checks.
        android.getFcmToken("onFcm")
        idle()
        // blockingGetToken returns the same token the bridge sent, which gives the expected
        // callback URL.
        assertEquals(callback("onFcm", FirebaseMessaging.getInstance().blockingGetToken()), web.lastLoadedUrl)
        val request = shadowOf(act).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        // Feeds a permission answer back into the activity using the request code it asked with.
        fun answer(result: Int) = act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))

        answer(PackageManager.PERMISSION_GRANTED)
        // After a grant, a full second passes with no hint toast and no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        val deniedAt = SystemClock.uptimeMillis()
        answer(PackageManager.PERMISSION_DENIED)
        // the dialog's frames move the clock on; the hint comes one second after the denial
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(deniedAt + 999 - SystemClock.uptimeMillis()))
        // At 999 ms after the denial, the hint has not yet appeared.
        assertNull(ShadowToast.getTextOfLatestToast())
        // One more millisecond completes the second, and the toast appears; this checks the delay
        // to the exact boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals("Please allow notifications in the app settings", ShadowToast.getTextOfLatestToast())

        // The denial also opens an alert with the same text, and its positive button leads to the
        // app's settings.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Please allow notifications in the app settings", shadowOf(dialog).message.toString())
        // Clears the activities started earlier, so the next one read is the settings screen.
        shadowOf(act).clearNextStartedActivities()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(act).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this app through a package: URI.
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    /** With the rationale to show, the hint comes instead of the request. */
    @Test
    fun pushPermissionRationaleShowsHint() {
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        // Called on the activity directly, not through the bridge.
        act.requestPushPermission()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // In this case no permission request is made at all.
        assertNull(shadowOf(act).lastRequestedPermission)
        assertEquals("Please allow notifications in the app settings", ShadowToast.getTextOfLatestToast())
    }

    /** Adjust attribution and session success put adjust-init into the page; null adid as ''. */
    @Test
    fun adjustAttributionReachesPage() {
        AppTestApp.adjustAppToken = "tokA"
        // The listener writes to the WebView held by the app instance, which here is this test's
        // activity view.
        AppTestApp.instance.webView = act.webView
        val listener = AttributionListener(AppTestApp.instance)
        // The attribution's ad id, ad1, ends up as ad_id in the event detail.
        listener.onAttributionChanged(AdjustAttribution("ad1"))
        idle()
        assertTrue(web.lastLoadedUrl.contains("CustomEvent('adjust-init',{detail:{ad_app_token:'tokA',ad_id:'ad1'}})"))
        // A session success with a null adid is expected to send an empty ad_id, not the text
        // null.
        listener.onFinishedSessionTrackingSucceeded(AdjustSessionSuccess(null))
        idle()
        assertTrue(web.lastLoadedUrl.contains("ad_app_token:'tokA',ad_id:''"))
    }

    /** StatusBarBridge colours the status bar and picks icon contrast; fullscreen is left alone. */
    @Test
    fun statusBarBridgeSetsColour() {
        // StatusBarBridge is a separate interface object registered on the same WebView.
        val bridge = web.getJavascriptInterface("StatusBarBridge") as StatusBarBridge
        // The controller reads the light-icon flag from the same window, so it shows what the
        // bridge set.
        val insets = WindowInsetsControllerCompat(act.window, act.window.decorView)
        // White counts as light, so dark icons are expected, meaning isAppearanceLightStatusBars
        // is true.
        bridge.setStatusBarColor("#FFFFFF")
        idle()
        assertEquals(Color.WHITE, act.window.statusBarColor)
        assertTrue(insets.isAppearanceLightStatusBars)
        // #102030 counts as dark, so light icons are expected.
        bridge.setStatusBarColor("#102030")
        idle()
        assertEquals(Color.parseColor("#102030"), act.window.statusBarColor)
        assertFalse(insets.isAppearanceLightStatusBars)
        // With FLAG_FULLSCREEN set, the next call is ignored and the previous colour stays.
        act.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        bridge.setStatusBarColor("#FF0000")
        idle()
        assertEquals(Color.parseColor("#102030"), act.window.statusBarColor)
    }

    /** Open and Log show the page, setText toasts the text, Close ends the screen. */
    @Test
    fun smallBridgesAct() {
        // Hidden first, so the Open call has a visible change to make.
        act.webView.visibility = View.INVISIBLE
        (web.getJavascriptInterface("OpenBridge") as OpenBridge).Open()
        idle()
        assertEquals(View.VISIBLE, act.webView.visibility)
        // Hidden again, so the LogBridge Open call must also make the view visible.
        act.webView.visibility = View.INVISIBLE
        (web.getJavascriptInterface("LogBridge") as LogBridge).Open()
        idle()
        assertEquals(View.VISIBLE, act.webView.visibility)
        (web.getJavascriptInterface("TextBridge") as TextBridge).setText("hello")
        // setText shows its text as a toast once the looper runs.
        idle()
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        (web.getJavascriptInterface("CloseBridge") as CloseBridge).Close()
        // CloseBridge.Close finishes the activity.
        idle()
        assertTrue(act.isFinishing)
    }
}
