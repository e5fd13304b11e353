/*
 * Exposes setText to page JavaScript; the text is handed to a DeferredCall posted onto the
 * WebView's thread, and any exception from posting is logged.
 */
package webview;

import android.webkit.JavascriptInterface;

import actions.DeferredCall;
import logging.Logger;

public final class TextBridge {
    public final WebActivity host;

    public TextBridge(WebActivity host) {
        this.host = host;
    }

    @JavascriptInterface
    public void setText(final String text) {
        try {
            host.webView.post(new DeferredCall(this, text));
        } catch (final Exception e) {
            Logger.d("error= " + e);
        }
    }
}
