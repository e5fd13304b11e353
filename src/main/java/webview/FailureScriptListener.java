/*
 * Reports a failed Play services task to the page by calling window.<loginCallback> with a
 * 'Failure: ' message built from the exception's string form; both action codes do the same.
 */
package webview;

import com.google.android.gms.tasks.OnFailureListener;

import org.apache.commons.lang3.StringEscapeUtils;

public final class FailureScriptListener implements OnFailureListener {
    public final int action;
    public final WebActivity host;

    public FailureScriptListener(WebActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onFailure(Exception exception) {
        switch (action) {
            case 0:
                // Escaping keeps quotes or line breaks in the exception text from breaking the
                // single-quoted JavaScript string.
                host.webView.loadUrl(String.format("javascript:window.%s('Failure: %s')", host.loginCallback, StringEscapeUtils.escapeEcmaScript(String.valueOf(exception))));
                return;

            default:
                host.webView.loadUrl(String.format("javascript:window.%s('Failure: %s')", host.loginCallback, StringEscapeUtils.escapeEcmaScript(String.valueOf(exception))));
                return;
        }
    }
}
