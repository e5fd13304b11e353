/*
 * Delivers the outcome of an ID token task to the page: on success it calls window.<loginCallback>
 * with the token, otherwise with an escaped failure message. It reads the task captured at
 * construction, not the one passed to onComplete, and both action codes behave the same.
 */
package webview;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public final class ResultScriptListener implements OnCompleteListener {
    public final int action;
    public final WebActivity host;
    public final Task task;

    public ResultScriptListener(WebActivity host, Task task, int action) {
        this.action = action;
        this.host = host;
        this.task = task;
    }

    @Override
    public final void onComplete(Task completedTask) {
        // Checked before getResult, which would throw for a failed task.
        if (!this.task.isSuccessful()) {
            host.webView.loadUrl(String.format("javascript:window.%s('Failure: %s')", host.loginCallback, StringEscapeUtils.escapeEcmaScript(String.valueOf(this.task.getException()))));
            return;
        }
        switch (action) {
            case 0: {
                // A successful token task yields a GetTokenResult, so the cast holds.
                String token = ((GetTokenResult) this.task.getResult()).getToken();
                host.webView.loadUrl(StringUtils.join("javascript:window.", host.loginCallback, "('", token, "')"));
                return;
            }
            default: {
                String idToken = ((GetTokenResult) this.task.getResult()).getToken();
                host.webView.loadUrl(StringUtils.join("javascript:window.", host.loginCallback, "('", idToken, "')"));
                return;
            }
        }
    }
}
