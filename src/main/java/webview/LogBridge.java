/*
 * Exposes an Open method to page JavaScript; it logs the call with Log.e and posts DeferredCall
 * action 6 to the WebView's thread, logging any error from posting.
 */
package webview;

import android.util.Log;
import android.webkit.JavascriptInterface;

import actions.DeferredCall;
import logging.Logger;

public final class LogBridge {

    public final WebActivity host;
    public LogBridge(WebActivity host) {
        this.host = host;
    }

    @JavascriptInterface
    public void Open() {
        Log.e("Web", "LogOpen");
        try {
            host.webView.post(new DeferredCall(this, 6));
        } catch (final Exception e) {
            Logger.d("error= " + e);
        }
    }
}
