// Stand-in for Firebase Auth's passkey info (not served).
package com.google.android.gms.internal.firebase_auth_api

import org.json.JSONObject

class zzaft(val name: String?, val credentialId: String?) {
    companion object {
        @JvmStatic
        fun zza(json: JSONObject) = zzaft(json.optString("name", null), json.optString("credentialId", null))
    }
}
