package notify

import android.app.NotificationChannel
import android.app.NotificationManager

/**
 * A channel's importance is fixed once created. Changing it needs a new id.
 */
object ChannelFactory {
    /** The push channel [id], named by its id, high importance like the notifications posted to it. */
    @JvmStatic
    fun create(id: String): NotificationChannel = NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH)
}
