// Stand-in for androidx.core's ViewCompat statics (not served as called).
package viewsupport

import android.view.View
import java.util.WeakHashMap

object ViewHelper {
    @JvmField val viewMap = WeakHashMap<View, Any?>()
}
