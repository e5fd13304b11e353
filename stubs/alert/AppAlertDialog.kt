// Stand-in for appcompat's AlertDialog, built on the platform AlertDialog.
package alert

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.ArrayAdapter
import android.widget.ListView

/**
 * Items go into a ListView set as the custom view, unlike appcompat, which shows them in the
 * dialog's own list.
 */
class AppAlertDialog(params: DialogParams) : AlertDialog(params.context) {
    init {
        if (params.iconId != 0) setIcon(params.iconId)
        setTitle(params.title)
        if (params.message != null) setMessage(params.message)
        setCancelable(params.cancelable)
        params.positiveButtonText?.let { setButton(DialogInterface.BUTTON_POSITIVE, it, params.positiveButtonListener) }
        params.negativeButtonText?.let { setButton(DialogInterface.BUTTON_NEGATIVE, it, params.negativeButtonListener) }
        params.neutralButtonText?.let { setButton(DialogInterface.BUTTON_NEUTRAL, it, params.neutralButtonListener) }
        params.items?.let { items ->
            val list = ListView(params.context)
            list.adapter = ArrayAdapter(params.context, android.R.layout.simple_list_item_1, items)
            list.setOnItemClickListener { _, _, position, _ ->
                params.itemClickListener?.onClick(this, position)
                dismiss()
            }
            setView(list)
        }
    }
}
