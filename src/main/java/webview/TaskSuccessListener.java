package webview;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.mixed.callbacks.MultiTypeHolder;
import users.UserHolder;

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
                Task token = ((UserHolder) obj).user.d();
                token.addOnCompleteListener(new MultiTypeHolder(this, token, 5, false));
                return;
            }

            default: {
                Task token2 = ((UserHolder) obj).user.d();
                token2.addOnCompleteListener(new MultiTypeHolder(this, token2, 6, false));
                return;
            }
        }
    }
}
