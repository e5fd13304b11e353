// Stand-in for Facebook SDK's codeless ViewHierarchy helpers (renamed).
package codeless

import android.view.View

object ViewUtils {
    /** The click listener currently set on [view] (read from View.mListenerInfo), or null. */
    @JvmStatic
    fun getOnClickListener(view: View): View.OnClickListener? = try {
        val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(view)
        info?.javaClass?.getDeclaredField("mOnClickListener")?.apply { isAccessible = true }?.get(info) as View.OnClickListener?
    } catch (e: ReflectiveOperationException) {
        null
    }
}
