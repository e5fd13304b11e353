// Stand-in for androidx.core's pre-API-30 WindowInsetsControllerCompat impl (not served as called).
package insets

import android.view.View

class LegacyInsetsController(@JvmField val view: View?)
