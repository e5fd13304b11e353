// Stand-in for appcompat's AlertDialog.Builder (appcompat is not used here).
package dialogs

import alert.AppAlertDialog
import alert.DialogParams
import android.content.Context

class DialogBuilder(context: Context) {
    @JvmField
    val params = DialogParams(context)

    fun create() = AppAlertDialog(params)
}
