// Stand-in for Firebase Auth's internal user (renamed).
package authinternal

import appcore.AppInstance
import com.google.android.gms.internal.firebase_auth_api.zzafm

class AuthUser(val app: AppInstance, val userInfos: List<Any?>) {
    var token: zzafm? = null
    var anonymous = true
    var version = "2"
    var metadata: UserMetadata? = null
    var passkeys: List<Any?> = emptyList()
    val multiFactors = ArrayList<Any?>()

    fun setMultiFactorInfo(factors: List<Any?>) {
        multiFactors.clear()
        multiFactors.addAll(factors)
    }
}
