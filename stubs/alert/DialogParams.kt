// Stand-in for appcompat's AlertController.AlertParams (appcompat is not used here).
package alert

import android.content.Context
import android.content.DialogInterface

/**
 * Holds only these fields; appcompat's AlertParams also carries drawable icons, custom views,
 * adapters and choice modes.
 */
class DialogParams(@JvmField val context: Context) {
    @JvmField var iconId = 0
    @JvmField var title: CharSequence? = null
    @JvmField var message: CharSequence? = null
    @JvmField var cancelable = true
    @JvmField var positiveButtonText: CharSequence? = null
    @JvmField var positiveButtonListener: DialogInterface.OnClickListener? = null
    @JvmField var negativeButtonText: CharSequence? = null
    @JvmField var negativeButtonListener: DialogInterface.OnClickListener? = null
    @JvmField var neutralButtonText: CharSequence? = null
    @JvmField var neutralButtonListener: DialogInterface.OnClickListener? = null
    @JvmField var items: Array<out CharSequence>? = null
    @JvmField var itemClickListener: DialogInterface.OnClickListener? = null
}
