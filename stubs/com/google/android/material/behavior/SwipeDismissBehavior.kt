// Stand-in for Material's SwipeDismissBehavior (not served).
package com.google.android.material.behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
    /** Swipe direction: 0 start-to-end, 1 end-to-start, 2 any. */
    @JvmField var d = 2

    /** Told when a view is dismissed. */
    @JvmField var listener: OnDismissListener? = null

    /** canSwipeDismissView. */
    open fun r(view: View): Boolean = true

    fun interface OnDismissListener {
        fun onDismiss(view: View)
    }
}
