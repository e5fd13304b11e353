// Stand-in for Firebase Auth's shaded Guava Splitter (not served).
package com.google.android.gms.internal.firebase_auth_api

class zzac private constructor(private val separator: Char) {
    /** splitToList */
    fun zza(sequence: CharSequence): List<String> = sequence.split(separator)

    companion object {
        /** Splitter.on */
        @JvmStatic
        fun zza(separator: Char) = zzac(separator)
    }
}
