// Stand-in for Facebook SDK's AttributionIdentifiers (renamed): the advertising id from Play services.
package platform

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AttributionIds(val advertiserId: String?, val limitTracking: Boolean) {
    companion object {
        /** Null when the advertising id cannot be read. */
        fun get(context: Context): AttributionIds? = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).let { AttributionIds(it.id, it.isLimitAdTrackingEnabled) }
        } catch (e: Exception) {
            null
        }
    }
}
