package webview

import android.content.DialogInterface
import app.dispatch.ActionRunnable

/** The long-press image dialog's items: 0 saves the image (off the UI thread), 1 cancels. */
class ImageOptionClickListener(@JvmField val host: WebActivity, @JvmField val url: String?, @JvmField val action: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A new thread per save. Any other item only dismisses the dialog.
        if (which == 0) Thread(ActionRunnable(host, url, 7)).start() else dialog.dismiss()
    }
}
