// Stand-in for Facebook SDK's token-refresh batch callback and its RefreshResult (R8-merged, renamed).
package core

import java.util.concurrent.atomic.AtomicBoolean

class RefreshCompletion(val token: AuthToken, val manager: TokenManager) {
    val refreshResult = RefreshResult()
    val permissionsCallSucceeded = AtomicBoolean(false)
    val permissions = HashSet<String>()
    val declinedPermissions = HashSet<String>()
    val expiredPermissions = HashSet<String>()
}

/** a = expires at (s), b = expires in (s), c = data access expiration (s), d = access token, e = graph domain. */
class RefreshResult {
    var a = 0
    var b = 0
    var c: Long? = null
    var d: String? = null
    var e: String? = null
}
