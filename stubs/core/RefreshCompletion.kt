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

/** Times in seconds. */
class RefreshResult {
    var expiresAt = 0
    var expiresIn = 0
    var dataAccessExpirationTime: Long? = null
    var accessToken: String? = null
    var graphDomain: String? = null
}
