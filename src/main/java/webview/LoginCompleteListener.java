/*
 * Continues the Firebase sign-in started in ActivityResultHandler. On success it requests the
 * signed-in user's ID token and passes that task to ResultScriptListener. On failure it calls the
 * page's login callback with an escaped failure message. The action code only changes which code
 * ResultScriptListener receives.
 */
package webview;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import org.apache.commons.lang3.StringEscapeUtils;

public final class LoginCompleteListener implements OnCompleteListener {
    public final WebActivity host;

    public LoginCompleteListener(WebActivity host, FirebaseAuth auth, int action) {
        this.host = host;
        this.auth = auth;
        this.action = action;
    }

    public final FirebaseAuth auth;
    public final int action;

    @Override
    public final void onComplete(Task task) {

        switch (action) {
            case 0:
                if (task.isSuccessful()) {
                    // false asks for the cached token unless it has expired, rather than forcing a
                    // refresh; this relies on a current user being set after a successful sign-in.
                    Task tokenTask = auth.getCurrentUser().getIdToken(false);
                    // Registered with the host activity, so the listener is removed if the
                    // activity stops before the token arrives.
                    tokenTask.addOnCompleteListener(host, new ResultScriptListener(host, tokenTask, 0));
                } else {
                    host.webView.loadUrl(String.format("javascript:window.%s('Failure: %s')", host.loginCallback, StringEscapeUtils.escapeEcmaScript(String.valueOf(task.getException()))));
                }
                return;
            default:
                if (task.isSuccessful()) {
                    Task tokenTask = auth.getCurrentUser().getIdToken(false);
                    tokenTask.addOnCompleteListener(host, new ResultScriptListener(host, tokenTask, 1));
                } else {
                    host.webView.loadUrl(String.format("javascript:window.%s('Failure: %s')", host.loginCallback, StringEscapeUtils.escapeEcmaScript(String.valueOf(task.getException()))));
                }
                return;
        }
    }
}
