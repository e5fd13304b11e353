/*
 * Drives the messaging service under Robolectric by passing it RemoteMessage objects directly,
 * then reads back what the shadow NotificationManager posted. Every message goes through push,
 * which always uses the title "Title" and the body "Body" and varies only the data map and the
 * image URI. The assertions use allNotifications.single(), so each later push is expected to
 * replace the earlier notification, not add a second one. The merchant test also starts the web
 * activity, because the merchant filter depends on a value the page stores through the Android
 * bridge.
 */
package prod.apptest.com.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prod.apptest.com.activity.OpenWebActivity
import prod.apptest.com.activity.X5_Activity
import webview.GoogleLoginBridge
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)!!
    /**
     * Shadow of nm; each test inspects its allNotifications list.
     */
    private val manager = shadowOf(nm)
    /**
     * setupService creates the service and runs its onCreate, so onMessageReceived can be called
     * straight from the test.
     */
    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    /**
     * Wraps the data map and a fixed title and body into a RemoteMessage; image defaults to null,
     * so text-only pushes need no URI.
     */
    private fun push(data: Map<String, String>, image: Uri? = null) =
        service.onMessageReceived(RemoteMessage(data, RemoteMessage.Notification("Title", "Body", image)))

    /** A push makes a notification with title, body, ticker, channel and mute flag that opens the app. */
    @Test
    fun pushMakesNotification() {
        // mute=1 is expected to set GROUP_ALERT_SUMMARY; the second push below checks the opposite
        // case.
        push(mapOf("mute" to "1"))
        val n = manager.allNotifications.single()
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE))
        // The body also serves as the ticker text and as the big-text content.
        assertEquals("Body", n.tickerText)
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT))
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT))
        assertEquals("default_channel", n.channelId)
        // Checks that the service created the channel it posts to, not only that it named it on
        // the notification.
        assertNotNull(nm.getNotificationChannel("default_channel"))
        assertEquals(Notification.GROUP_ALERT_SUMMARY, n.groupAlertBehavior)
        // The content intent is unwrapped through its shadow to read the activity it would start.
        assertEquals(X5_Activity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        // Without a mute key the alert behaviour falls back to GROUP_ALERT_ALL, and single() shows
        // this push took the place of the first.
        push(emptyMap())
        assertEquals(Notification.GROUP_ALERT_ALL, manager.allNotifications.single().groupAlertBehavior)
    }

    /** An image that loads makes a big-picture notification; one that fails keeps the text style. */
    @Test
    fun pushImageMakesBigPicture() {
        // Encodes a 4x4 bitmap as PNG, so the mock server returns a body that decodes as an image.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // use shuts the server down as soon as push returns, so the image must be fetched during
        // the push call itself.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
            push(emptyMap(), Uri.parse(server.url("/p.png").toString()))
        }
        // The template extra names the style class the notification was built with.
        assertEquals(Notification.BigPictureStyle::class.java.name, manager.allNotifications.single().extras.getString(Notification.EXTRA_TEMPLATE))
        // This URL is expected to fail to load, so the notification keeps the big-text style.
        push(emptyMap(), Uri.parse("http://127.0.0.1:1/p.png"))
        assertEquals(Notification.BigTextStyle::class.java.name, manager.allNotifications.single().extras.getString(Notification.EXTRA_TEMPLATE))
    }

    /** With a merchant stored by the page, only that merchant's pushes show. */
    @Test
    fun otherMerchantPushMakesNone() {
        // Starts the web activity so the Android bridge on its WebView can store the merchant the
        // way the page would.
        val act = Robolectric.buildActivity(OpenWebActivity::class.java, Intent().putExtra("Url", "http://127.0.0.1:1/x")).setup().get()
        (shadowOf(act.webView).getJavascriptInterface("Android") as GoogleLoginBridge).storageSetItem("merchant", "shopA")
        // A push for a different merchant than the stored one posts nothing.
        push(mapOf("merchant" to "shopB"))
        assertTrue(manager.allNotifications.isEmpty())
        // A push for the stored merchant posts exactly one notification.
        push(mapOf("merchant" to "shopA"))
        assertEquals(1, manager.allNotifications.size)
    }
}
