// Stand-in for Facebook SDK's AccessToken (renamed).
package core

import java.util.Date

/**
 * Empty token or ids are accepted here, while the SDK's AccessToken rejects them.
 */
class AuthToken(
    val token: String,
    val applicationId: String,
    val userId: String,
    val permissions: Set<String>?,
    val declinedPermissions: Set<String>?,
    val expiredPermissions: Set<String>?,
    val source: String?,
    val expires: Date,
    val lastRefresh: Date,
    val dataAccessExpirationTime: Date?,
    val graphDomain: String?
)
