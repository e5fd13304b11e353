// Stand-in for androidx.core's AccessibilityViewCommand (not served as called).
package accessibility

import android.view.View

interface ViewCommand {
    fun onSwipeDismiss(view: View): Boolean
}
