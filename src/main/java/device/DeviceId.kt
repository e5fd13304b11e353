/*
 * Keeps one process-wide install UUID. The first DeviceId built reads it from shared preferences,
 * or makes a new one and stores it there; later instances find it set and leave it unchanged.
 */
package device

import android.content.Context
import java.util.UUID

/** Loads (or on first use makes and saves) the per-install [uuid]. */
class DeviceId(context: Context) {
    init {
        synchronized(DeviceId::class.java) {
            if (uuid == null) {
                val prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE)
                val saved = prefs.getString("device_id", null)
                uuid = if (saved != null) UUID.fromString(saved) else UUID.randomUUID().also {
                    prefs.edit().putString("device_id", it.toString()).apply()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        var uuid: UUID? = null
    }
}
