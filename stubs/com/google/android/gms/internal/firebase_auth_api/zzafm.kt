// Stand-in for Firebase Auth's stored token state (not served).
package com.google.android.gms.internal.firebase_auth_api

import org.json.JSONException
import org.json.JSONObject

class zzafm(val refreshToken: String?, val accessToken: String?, val expiresIn: Long, val issuedAt: Long) {
    companion object {
        /** Parses the cached token state JSON. */
        @JvmStatic
        fun zzb(json: String): zzafm? = try {
            JSONObject(json).let {
                zzafm(it.optString("refresh_token", null), it.optString("access_token", null), it.optLong("expires_in"), it.optLong("issued_at"))
            }
        } catch (e: JSONException) {
            throw zzxy(e)
        }
    }
}
