// Stand-in for fragment's FragmentManager (obfuscated name; the served class cannot take these calls).
package androidx.fragment.app

import android.content.Intent
import java.util.ArrayDeque

open class L_2 {
    /** Pending launches, oldest first. */
    @JvmField val launchedFragments = ArrayDeque<I_2>()
    /** The fragments by who-id. */
    @JvmField val fragmentStore = Store()
    @JvmField var stateSaved = false

    fun noteStateNotSaved() { stateSaved = false }

    class Store {
        @JvmField val active = HashMap<String, ResultTarget>()
        fun findByWho(who: String): ResultTarget? = active[who]
    }

    /** A fragment taking an activity result. */
    interface ResultTarget {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }
}
