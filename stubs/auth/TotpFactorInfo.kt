// Stand-in for Firebase Auth's TotpMultiFactorInfo (renamed).
package auth

import org.json.JSONObject

class TotpFactorInfo(val uid: String, val displayName: String?, val enrollmentTimestamp: Long) {
    companion object {
        fun fromJson(json: JSONObject): TotpFactorInfo {
            require(json.has("enrollmentTimestamp")) { "An enrollment timestamp is required to build a TotpMultiFactorInfo instance." }
            return TotpFactorInfo(json.optString("uid"), json.optString("displayName"), json.optLong("enrollmentTimestamp"))
        }
    }
}
