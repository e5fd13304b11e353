/*
 * Handles button presses in the host's dialogs, with the action code choosing the response. Action
 * 0 either launches CacheFileCleaner on an IO coroutine with the stored photo path and data, or
 * opens the camera, asking for the camera permission first if needed. Actions 1 and 2 start a
 * document picker for images or plain text, and any other action finishes the host activity.
 */
package webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.mixed.callbacks.MultiTypeHolder;
import app.domain.CacheFileCleaner;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final WebActivity host;

    public DialogClickListener(WebActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                if (!TextUtils.isEmpty(host.currentPhotoPath)) {
                    MultiTypeHolder multiTypeHolder = new MultiTypeHolder(host.currentPhotoPath, host.currentPhotoData);
                    // The coroutine runs in a scope created just for this call on the IO
                    // dispatcher, so nothing tied to the dialog or activity cancels it.
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CacheFileCleaner(multiTypeHolder, null));
                } else if (ContextCompat.checkSelfPermission(host, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                    // Reached only when no photo path is stored and the camera permission is
                    // already held.
                    host.openCamera();
                } else {
                    // Request code 3 is what the permission result carries back to the host; the
                    // camera is not opened from here after the grant.
                    ActivityCompat.requestPermissions(host, new String[]{"android.permission.CAMERA"}, 3);
                }
                return;
            }

            case 1: {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");

                // Request code 1 marks the image pick result, and the picker is wrapped in a
                // chooser titled Image Chooser.
                host.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 1);
                return;
            }

            case 2: {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("text/plain");
                intent.addCategory("android.intent.category.OPENABLE");

                // Started directly without a chooser; request code 4 tells this text pick apart
                // from the image pick.
                host.startActivityForResult(intent, 4);
                return;
            }

            default:
                // The activity is finished first and the dialog is then dismissed explicitly, so
                // the dialog window does not stay attached to the finishing activity.
                host.finish();
                dialog.dismiss();
                return;
        }
    }
}
