package actions

import android.view.View
import com.hjq.toast.ToastUtils
import webview.CloseBridge
import webview.LogBridge
import webview.OpenBridge
import webview.TextBridge

/** A page bridge call run later on the UI thread: code 4 OpenBridge.Open, 5 CloseBridge.Close, 6 LogBridge.Open, -1 TextBridge.setText. */
class DeferredCall private constructor(private val bridge: Any, private val code: Int, private val text: String?) : Runnable {
    /**
     * Bridge codes carry no text, so text stays null for them.
     */
    constructor(bridge: Any, code: Int) : this(bridge, code, null)

    constructor(bridge: TextBridge, text: String?) : this(bridge, -1, text)

    override fun run() {
        // Codes other than 4, 5 and 6 fall to the toast. A bridge of the wrong type for its code
        // throws ClassCastException.
        when (code) {
            // Open shows the host's page
            4 -> (bridge as OpenBridge).host.webView.visibility = View.VISIBLE
            // Close ends the host screen
            5 -> (bridge as CloseBridge).host.finish()
            // Same as code 4: shows the host's page.
            6 -> (bridge as LogBridge).host.webView.visibility = View.VISIBLE
            // setText shows the text as a toast
            else -> ToastUtils.show(text)
        }
    }
}
