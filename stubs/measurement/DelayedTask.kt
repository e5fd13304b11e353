// Stand-in for Firebase Measurement's delayed worker task (not served); code 0 retries trigger registration.
package measurement

import java.util.concurrent.ScheduledFuture

class DelayedTask(private val session: MeasurementSession, host: MeasurementHost, private val code: Int) : Runnable {
    private var pending: ScheduledFuture<*>? = null

    /** Runs on the session's worker after [delayMs]; a new schedule replaces a pending one. */
    @Synchronized
    fun schedule(delayMs: Long) {
        pending?.cancel(false)
        pending = session.worker.schedule(this, delayMs)
    }

    override fun run() {
        if (code == 0) session.registerNextTrigger()
    }
}
