// Stand-in for Facebook SDK's anonymous app device id (renamed): made once and kept in preferences.
package identity

import android.content.Context
import java.util.UUID

object DeviceIds {
    @Synchronized
    fun getAnonymousId(context: Context): String {
        val prefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
        return prefs.getString("anonymousAppDeviceGUID", null)
            ?: ("XZ" + UUID.randomUUID()).also { prefs.edit().putString("anonymousAppDeviceGUID", it).apply() }
    }
}
