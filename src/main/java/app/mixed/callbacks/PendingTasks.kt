package app.mixed.callbacks

import com.google.android.gms.tasks.TaskCompletionSource

/** Task sources still running; MultiTypeHolder tag 0 drops each one when its task completes. */
class PendingTasks {
    /**
     * Guard sources with this lock, because ArrayList itself is not synchronized.
     */
    val lock = Any()
    val sources = ArrayList<TaskCompletionSource<*>?>()
}
