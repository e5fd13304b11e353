// Stand-in for Firebase Messaging's RemoteMessage (not served): data map and optional notification part.
package com.google.firebase.messaging

import android.net.Uri

class RemoteMessage(val data: Map<String, String>, val notification: Notification?) {
    class Notification(val title: String?, val body: String?, val imageUrl: Uri?)
}
