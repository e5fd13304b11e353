/*
 * Exposes googleLogin to page JavaScript on top of JsBridge. Each call is logged with its id and
 * forwarded to WebActivity.startGoogleLogin, and any exception is caught and logged so it does not
 * propagate back into the WebView's JavaScript bridge thread.
 */
package webview;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import prod.apptest.com.js.JsBridge;

public final class GoogleLoginBridge extends JsBridge {

    public final WebActivity host;

    public GoogleLoginBridge(WebActivity host, Activity activity) {
        super(activity);
        this.host = host;
    }

    @JavascriptInterface
    public void googleLogin(String id) {

        Log.d("window.Android", "call: window.Android.googleLogin('" + id + "')");
        try {
            WebActivity.startGoogleLogin(host, id);
        } catch (Exception e) {
            Log.e("window.Android", "window.Android.googleLogin failure", e);
        }
    }
}
