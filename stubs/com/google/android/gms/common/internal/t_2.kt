// Stand-in for play-services-base's TelemetryData (obfuscated, not served).
package com.google.android.gms.common.internal

import android.os.Parcel
import android.os.Parcelable

class t_2(@JvmField val apiVersion: Int) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeInt(apiVersion) }
}
