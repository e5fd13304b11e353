// Stand-in for Firebase Measurement's worker thread (not served).
package measurement

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class MeasurementWorker {
    @Volatile
    private var thread: Thread? = null
    private val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "Measurement Worker").also { thread = it } }

    fun schedule(task: Runnable, delayMs: Long): ScheduledFuture<*> = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS)

    fun checkOnWorkerThread() = check(Thread.currentThread() === thread) { "Call expected from worker thread" }
}
