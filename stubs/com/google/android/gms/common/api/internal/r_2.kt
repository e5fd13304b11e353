// Stand-in for play-services-base's RemoteCall (obfuscated, not served).
package com.google.android.gms.common.api.internal

interface r_2 {
    fun accept(arg1: Any?, arg2: Any?)
}
