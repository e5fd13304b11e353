// Stand-in for Firebase Auth's shaded Guava Strings (not served).
package com.google.android.gms.internal.firebase_auth_api

object zzah {
    /** isNullOrEmpty */
    @JvmStatic
    fun zzc(s: String?): Boolean = s.isNullOrEmpty()
}
