// Stand-in for Firebase Measurement's log sink interface (obfuscated, not served).
package com.google.android.gms.internal.measurement

interface zzv {
    fun zza(level: zzs, format: String?, args: List<Any?>, fromService: Boolean, fromClient: Boolean)
}
