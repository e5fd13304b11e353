// Stand-in for Firebase Auth's user metadata (renamed).
package authinternal

import org.json.JSONException
import org.json.JSONObject

class UserMetadata(val lastSignInTimestamp: Long, val creationTimestamp: Long) {
    companion object {
        /** Null when a timestamp is missing. */
        fun fromJson(json: JSONObject?): UserMetadata? = try {
            json?.let { UserMetadata(it.getLong("lastSignInTimestamp"), it.getLong("creationTimestamp")) }
        } catch (e: JSONException) {
            null
        }
    }
}
