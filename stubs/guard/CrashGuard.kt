// Stand-in for Facebook SDK's CrashShieldHandler (renamed): an object that crashed once is skipped afterwards.
package guard

import android.util.Log
import java.util.Collections
import java.util.WeakHashMap

object CrashGuard {
    private val crashing = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Any, Boolean>()))

    fun isCrashing(o: Any): Boolean = crashing.contains(o)

    fun handle(t: Throwable, o: Any) {
        crashing.add(o)
        Log.w("CrashGuard", "crash in $o", t)
    }
}
