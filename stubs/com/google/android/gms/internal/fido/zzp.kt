// Stand-in for play-services-fido's client (obfuscated, not served).
package com.google.android.gms.internal.fido

class zzp(@JvmField val service: Any?)
