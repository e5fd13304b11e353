// Stand-in for Firebase Auth's internal UserInfo (renamed).
package authinternal

import com.google.android.gms.internal.firebase_auth_api.zzxy
import org.json.JSONException
import org.json.JSONObject

class UserInfo(val userId: String, val providerId: String, val displayName: String?, val email: String?) {
    companion object {
        fun fromJson(json: String): UserInfo = try {
            JSONObject(json).let { UserInfo(it.optString("userId"), it.optString("providerId"), it.optString("displayName", null), it.optString("email", null)) }
        } catch (e: JSONException) {
            throw zzxy(e)
        }
    }
}
