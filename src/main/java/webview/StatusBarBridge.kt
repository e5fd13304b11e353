package webview

import android.app.Activity
import android.webkit.JavascriptInterface
import app.dispatch.ActionRunnable

/** Page bridge: sets the status bar colour (ActionRunnable 9) on the UI thread. */
class StatusBarBridge(@JvmField val activity: Activity) {
    @JavascriptInterface
    fun setStatusBarColor(color: String) {
        // JavascriptInterface methods run on a WebView background thread, hence the hop to the UI
        // thread.
        activity.runOnUiThread(ActionRunnable(color, this, 9))
    }
}
