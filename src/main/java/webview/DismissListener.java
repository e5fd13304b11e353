/*
 * Click listener that closes the dialog it is attached to; the action code picks a branch, but
 * every branch just dismisses, whichever button index was pressed.
 */
package webview;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    public final int action;
    public DismissListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                dialogInterface.dismiss();
                return;

            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
