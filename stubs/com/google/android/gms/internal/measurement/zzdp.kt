// Stand-in for Firebase Measurement's event handler proxy (not served).
package com.google.android.gms.internal.measurement

import android.os.Bundle
import android.os.RemoteException

interface zzdp {
    /** interceptEvent */
    @Throws(RemoteException::class)
    fun zza(origin: String?, name: String?, params: Bundle?, timestamp: Long)
}
