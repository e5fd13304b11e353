// Stand-in for Firebase's FirebaseApp (renamed): named app instances with their context.
package appcore

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

class AppInstance private constructor(val context: Context, val name: String) {
    private val deleted = AtomicBoolean(false)

    fun delete() = deleted.set(true)

    fun checkNotDeleted() = check(!deleted.get()) { "FirebaseApp was deleted" }

    companion object {
        private val apps = HashMap<String, AppInstance>()

        /**
         * Returns the existing app for a reused name, unlike FirebaseApp, which throws
         * IllegalStateException.
         */
        fun initialize(context: Context, name: String): AppInstance = synchronized(apps) {
            apps.getOrPut(name) { AppInstance(context.applicationContext, name) }
        }

        fun getInstance(name: String): AppInstance = synchronized(apps) {
            apps[name] ?: throw IllegalStateException("FirebaseApp with name $name doesn't exist.")
        }
    }
}
