// Stand-in for play-services-base's telemetry service proxy (not served).
package telemetry

import android.os.IBinder
import android.os.Parcel

/** Sends one-way parcels to [remote] under [descriptor]. */
class TelemetryService(private val remote: IBinder, private val descriptor: String) {
    fun zaa(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    fun zad(code: Int, data: Parcel) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}
