// Stand-in for androidx.core's API-30 WindowInsetsControllerCompat impl (not served as called).
package viewsupport

import android.view.View
import android.view.WindowInsetsController

class InsetsControllerImpl(@JvmField var view: View?) {
    @JvmField var controller: WindowInsetsController? = null
}
