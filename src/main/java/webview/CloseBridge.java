/*
 * Exposes a Close method to page JavaScript; the call is posted to the WebView's thread as
 * DeferredCall action 5, and any error from posting is only logged.
 */
package webview;

import android.webkit.JavascriptInterface;

import actions.DeferredCall;
import logging.Logger;

public final class CloseBridge {
    public final WebActivity host;

    public CloseBridge(WebActivity host) {
        this.host = host;
    }

    @JavascriptInterface
    public void Close() {
        try {
            host.webView.post(new DeferredCall(this, 5));
        } catch (final Exception e) {
            Logger.d("error= " + e);
        }
    }
}
