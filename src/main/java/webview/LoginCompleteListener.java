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

        FirebaseAuth firebaseAuthInstance = this.auth;
        WebActivity webActivity = host;

        switch (action) {
            case 0:
                if (task.isSuccessful()) {
                    Task tokenTask = firebaseAuthInstance.getCurrentUser().getIdToken(false);
                    tokenTask.addOnCompleteListener(webActivity, new ResultScriptListener(webActivity, tokenTask, 0));
                } else {
                    task.getException();
                    webActivity.webView.loadUrl(String.format("javascript:window.%s('Failure: %s')", webActivity.loginCallback, StringEscapeUtils.escapeEcmaScript(String.valueOf(task.getException()))));
                }
                return;
            default:
                if (task.isSuccessful()) {
                    Task tokenTask = firebaseAuthInstance.getCurrentUser().getIdToken(false);
                    tokenTask.addOnCompleteListener(webActivity, new ResultScriptListener(webActivity, tokenTask, 1));
                } else {
                    task.getException();
                    webActivity.webView.loadUrl(String.format("javascript:window.%s('Failure: %s')", webActivity.loginCallback, StringEscapeUtils.escapeEcmaScript(String.valueOf(task.getException()))));
                }
                return;
        }
    }
}
