// Stand-in for Firebase Auth's token refresher (not served).
package auth

import android.os.Handler
import android.os.HandlerThread

/** Runs [refreshTask] on its own thread; callers set the back-off and post through [handler]. */
class TokenRefreshScheduler(@JvmField val refreshTask: Runnable) {
    @JvmField var delaySeconds = 30L
    @JvmField var nextRefreshMillis = -1L
    @JvmField val handler = Handler(HandlerThread("TokenRefresher").apply { start() }.looper)

    class Logger(private val tag: String) {
        fun log(message: String) { android.util.Log.v(tag, message) }
    }

    companion object {
        @JvmField val logger = Logger("TokenRefresher")
    }
}
