/*
 * Runnable that performs one small UI step on a WebActivity, chosen by the action code: requesting
 * the notification permission, showing a toast, revealing the overlay view, or clicking the
 * refresh button. Other classes post it, often with a delay, through a Handler so the step runs
 * later on that handler's thread.
 */
package webview;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hjq.toast.ToastUtils;

import androidx.core.content.ContextCompat;

import prod.apptest.com.R;

public final class DelayedAction implements Runnable {
    public final WebActivity host;

    public final int action;

    public DelayedAction(WebActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // Request the notification permission, or retry with a hint shortly after
                if (ContextCompat.checkSelfPermission(host, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale should be shown the request is not launched here; the hint
                    // toast (action 2) appears one second later instead.
                    if (host.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                        new Handler(Looper.myLooper()).postDelayed(new DelayedAction(host, 2), 1000L);
                    } else {
                        // Launched only when the permission is missing and no rationale is due; if
                        // already granted the method does nothing.
                        host.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                    }
                }
                return;
            }

            case 1:
                // Actions 1, 3 and 5 all show the same save-failed text.
                ToastUtils.show(this.host.getResources().getText(R.string.save_failed));
                return;

            case 2:
                ToastUtils.show(this.host.getResources().getString(R.string.push_permission_hint));
                return;

            case 3:
                ToastUtils.show(this.host.getResources().getText(R.string.save_failed));
                return;

            case 4:
                // Makes the host's overlay view visible.
                this.host.overlayView.setVisibility(View.VISIBLE);
                return;

            case 5:
                ToastUtils.show(this.host.getResources().getText(R.string.save_failed));
                return;

            // Any code not handled above simulates a tap on the refresh button, so that view must
            // exist in the host's layout and have its click listener set before this runs.
            default: {
                this.host.findViewById(R.id.refreshButton).performClick();
                return;
            }
        }
    }
}
