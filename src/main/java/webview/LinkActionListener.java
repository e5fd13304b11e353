/*
 * Dismisses the retry dialog, then posts ActionRunnable 10 with the activity's latch to the
 * activity's handler, so the new resolve runs after the click handling returns.
 */
package webview;

import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

import app.dispatch.ActionRunnable;
import prod.apptest.com.activity.X5_Activity;

/** The retry dialog's button: resolves the domain again (ActionRunnable 10). */
public final class LinkActionListener implements DialogInterface.OnClickListener {
    public final X5_Activity activity;
    public final CountDownLatch latch;
    public final int action;

    public LinkActionListener(X5_Activity activity, CountDownLatch latch, int action) {
        this.activity = activity;
        this.latch = latch;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed first so the dialog is gone before the retry work runs.
        dialog.dismiss();
        activity.getHandler().post(new ActionRunnable(activity, latch, 10));
    }
}
