/*
 * Applies WebActivity.styleDialogButton to the positive, negative and neutral buttons of the
 * AppAlertDialog given at construction, doing it in onShow so the buttons are looked up once the
 * dialog has appeared rather than when the listener is built.
 */
package webview;

import android.content.DialogInterface;
import android.widget.Button;

import alert.AppAlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final WebActivity host;

    public DialogShowListener(WebActivity host, AppAlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    public final AppAlertDialog dialog;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        WebActivity.styleDialogButton(positiveButton);
        WebActivity.styleDialogButton(negativeButton);
        WebActivity.styleDialogButton(neutralButton);
    }
}
