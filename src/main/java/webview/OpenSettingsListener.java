/*
 * Dialog button listener that opens the system app-details settings screen for this app's own
 * package.
 */
package webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final WebActivity host;
    public OpenSettingsListener(WebActivity host) {
        this.host = host;
    }


    @Override
    public final void onClick(DialogInterface dialog, int i) {

        Intent myIntent = new Intent();
        // NEW_TASK starts the settings screen in its own task.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

        // A package: URI naming this app selects whose details the settings screen shows.
        Uri uri = Uri.fromParts("package", host.getPackageName(), null);
        myIntent.setData(uri);
        host.startActivity(myIntent);
    }
}
