// Stand-in for Firebase Auth's PhoneMultiFactorInfo (renamed).
package auth

import org.json.JSONObject

class PhoneFactorInfo(val uid: String, val displayName: String?, val enrollmentTimestamp: Long, val phoneNumber: String) {
    companion object {
        fun fromJson(json: JSONObject): PhoneFactorInfo {
            require(json.has("enrollmentTimestamp")) { "An enrollment timestamp is required to build a PhoneMultiFactorInfo instance." }
            return PhoneFactorInfo(json.optString("uid"), json.optString("displayName"), json.optLong("enrollmentTimestamp"), json.optString("phoneNumber"))
        }
    }
}
