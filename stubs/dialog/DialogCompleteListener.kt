// Stand-in for Facebook SDK's WebDialog.OnCompleteListener (renamed).
package dialog

import android.os.Bundle
import sdk.SdkException

fun interface DialogCompleteListener {
    fun onDialogComplete(bundle: Bundle?, error: SdkException?)
}
