/*
 * Turns incoming push messages that carry a notification payload into a local notification that
 * opens X5_Activity. It reads the merchant the web page saved through the bridge storage,
 * downloads the optional image on the calling thread, and drops the message when a saved merchant
 * differs from the message's merchant. Messages without a notification part produce nothing.
 */
package prod.apptest.com.fcm;

import org.apache.commons.lang3.StringUtils;

import notify.ChannelFactory;

import prod.apptest.com.activity.X5_Activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import prod.apptest.com.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        String PREF_FILE = getString(R.string.web_view_shared_pref);
        SharedPreferences sr = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Same file and key that JsBridge.storageSetItem("merchant", ...) writes, since that
        // method prefixes keys with JS_. The value is empty when nothing was stored, and that
        // turns filtering off.
        String TARGET_MERCHANT = sr.getString("JS_merchant", "");

        if (remoteMessage.getNotification() != null) {
            String TITLE = remoteMessage.getNotification().getTitle();
            String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
            String MESSAGE = remoteMessage.getNotification().getBody();
            // A missing data key gives null, which never equals a non-empty saved merchant.
            String MESSAGE_MERCHANT = remoteMessage.getData().getOrDefault("merchant", null);
            // Only the exact string "1" mutes; an absent key or any other value keeps the sound.
            boolean MUTE_SOUND = "1".equals(remoteMessage.getData().getOrDefault("mute", null));

            Uri imageLUrl = remoteMessage.getNotification().getImageUrl();
            Bitmap bigPicture = null;
            // Any failure, such as a bad URL, a network error or undecodable data, leaves
            // bigPicture null, and the notification keeps the text style.
            if (imageLUrl != null) {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(imageLUrl.toString());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    try (InputStream input = connection.getInputStream()) {
                        bigPicture = BitmapFactory.decodeStream(input);
                    }
                } catch (Exception e) {
                    bigPicture = null;
                } finally {
                    // Runs on both success and failure so the connection is always released.
                    if (connection != null) connection.disconnect();
                }
            }

            Intent intent = new Intent(this, X5_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_ONE_SHOT makes the intent usable once, and FLAG_IMMUTABLE
            // stops the receiver from filling in its fields.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Resources resources = this.getResources();

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Example: saved "a" with message merchant "b" returns without notifying; saved ""
            // shows every message. The image has already been fetched by this point.
            if (StringUtils.isNotEmpty(TARGET_MERCHANT) && !TARGET_MERCHANT.equals(MESSAGE_MERCHANT)) {
                return;
            }

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setColor(resources.getColor(R.color.colorPrimary, null))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setTicker(MESSAGE)
                            .setContentTitle(TITLE)
                            .setContentText(MESSAGE)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(TITLE)
                                    .bigText(MESSAGE))
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setSilent(MUTE_SOUND)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent);

            // The picture style replaces the big-text style set above, because a builder holds
            // only one style.
            if (bigPicture != null) {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(bigPicture);
                notificationBuilder.setStyle(style);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Channels exist only from API 26 on; creating a channel with an id that already
            // exists does not fail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                        ChannelFactory.create(NOTIFICATION_CHANNEL_ID));
            }
            // The fixed id 0 makes each new notification replace the previous one shown here.
            notificationManager.notify(/* notification id */0, notificationBuilder.build());
        }
    }
}
