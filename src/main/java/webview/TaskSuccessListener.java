/*
 * On a successful Firebase sign-in, takes the user from the AuthResult, requests its ID token
 * without forcing a refresh, and hands the token task to a MultiTypeHolder listener; action 1
 * passes code 5 and any other action passes code 6.
 */
package webview;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import app.mixed.callbacks.MultiTypeHolder;

public final class TaskSuccessListener implements OnSuccessListener {
    public final int action;
    public final WebActivity host;

    public TaskSuccessListener(WebActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void onSuccess(Object obj) {
        switch (action) {
            case 1: {
                Task token = ((AuthResult) obj).getUser().getIdToken(false);
                token.addOnCompleteListener(new MultiTypeHolder(this, token, 5, false));
                return;
            }

            default: {
                Task token = ((AuthResult) obj).getUser().getIdToken(false);
                token.addOnCompleteListener(new MultiTypeHolder(this, token, 6, false));
                return;
            }
        }
    }
}
