// Stand-in for Facebook SDK's CrashShieldHandler under another name: the same guard as guard.CrashGuard.
package crashshield

import guard.CrashGuard

object CrashShield {
    fun isObjectCrashing(o: Any): Boolean = CrashGuard.isCrashing(o)

    fun handleThrowable(t: Throwable, o: Any) = CrashGuard.handle(t, o)
}
