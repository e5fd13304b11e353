/*
 * Exposes an Open method to page JavaScript that posts DeferredCall action 4 to the WebView's
 * thread and only logs an error if posting throws.
 */
package webview;

import android.webkit.JavascriptInterface;

import actions.DeferredCall;
import logging.Logger;

public final class OpenBridge {
    public final WebActivity host;

    public OpenBridge(WebActivity host) {
        this.host = host;
    }

    @JavascriptInterface
    public void Open() {
        try {
            host.webView.post(new DeferredCall(this, 4));
        } catch (final Exception e) {
            Logger.d("error= " + e);
        }
    }
}
