/*
 * Receives activity results for a WebActivity and branches on the action code fixed at
 * construction. Action 0 turns a Google sign-in result Intent into a GoogleSignInResult and then a
 * Task. It then signs in to Firebase with the account's ID token and hands completion to
 * LoginCompleteListener. Failures are reported to the page by calling its login callback function
 * through a javascript: URL. Any other action treats the result as a permission grant flag and,
 * when refused, schedules DelayedAction 2 one second later.
 */
package webview;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthCredential;

import logging.Logger;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public final class ActivityResultHandler implements ActivityResultCallback {
    public final int action;
    public final WebActivity host;

    public ActivityResultHandler(WebActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onActivityResult(Object o) {
        switch (action) {
            case 0: {
                ActivityResult result = (ActivityResult) o;
                Intent data = result.getData();

                // Fallback status whenever the Intent gives nothing better, so a missing Intent or
                // a missing status still yields a failed result rather than a null status.
                Status internalError = Status.RESULT_INTERNAL_ERROR;

                GoogleSignInResult signInResult;
                if (data == null) {
                    signInResult = new GoogleSignInResult(null, internalError);
                } else {
                    Status extraStatus = data.getParcelableExtra("googleSignInStatus");
                    GoogleSignInAccount account = data.getParcelableExtra("googleSignInAccount");
                    if (account == null) {
                        // A status carried in the extras is kept so its reason reaches the page;
                        // only when it is absent does the internal error stand in.
                        signInResult = new GoogleSignInResult(null, extraStatus != null ? extraStatus : internalError);
                    } else {
                        signInResult = new GoogleSignInResult(account, Status.RESULT_SUCCESS);
                    }
                }

                Status status = signInResult.status;
                GoogleSignInAccount signedInAccount;
                Task<GoogleSignInAccount> task;
                // Success needs both a success status and a non-null account; otherwise the task
                // fails with an ApiException wrapping that status, which getResult rethrows below
                // into the catch.
                if (status.isSuccess() && (signedInAccount = signInResult.account) != null) {
                    task = Tasks.forResult(signedInAccount);
                } else {
                    task = Tasks.forException(new ApiException(status));
                }

                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        String idToken = account.getIdToken();
                        // Only the ID token is passed; the access token argument is left null.
                        GoogleAuthCredential credential = new GoogleAuthCredential(idToken, null);
                        FirebaseAuth instance = FirebaseAuth.getInstance();
                        // The listener is bound to the host activity's lifecycle, and action 0
                        // selects the branch in LoginCompleteListener that fetches a token with
                        // ResultScriptListener action 0.
                        instance.signInWithCredential(credential).addOnCompleteListener(host, new LoginCompleteListener(host, instance, 0));
                    }
                } catch (Exception e) {
                    // The message is escaped for JavaScript so quotes or line breaks in it cannot
                    // end the single-quoted string literal early.
                    host.webView.loadUrl(StringUtils.join("javascript:window.", host.loginCallback, "('Failure: ", StringEscapeUtils.escapeEcmaScript(e.getMessage()), "')"));
                }
                return;
            }
            default: {
                // Non-zero actions expect the Boolean outcome of a single-permission request.
                Boolean granted = (Boolean) o;
                if (granted) {
                    Logger.log("Get permissions for push");
                } else {
                    // Shows the push-permission hint toast (DelayedAction 2) after 1000 ms on the
                    // current thread's looper.
                    new Handler(Looper.myLooper()).postDelayed(new DelayedAction(host, 2), 1000L);
                }
                return;
            }
        }
    }
}
