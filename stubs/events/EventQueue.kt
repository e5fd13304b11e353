// Stand-in for Facebook SDK's AppEventQueue and AppEventCollection (renamed).
package events

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

object EventQueue {
    val events = EventCollection()
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    @Volatile
    var scheduledFlush: ScheduledFuture<*>? = null
    val flushTask = Runnable {
        scheduledFlush = null
        flush(FlushReason.TIMER)
    }

    /** There is no events server here: a flush moves every pending batch into [EventStore]. */
    fun flush(reason: FlushReason) {
        events.drain().forEach { (pair, batch) -> EventStore.persist(pair, batch) }
    }
}

class EventCollection {
    private val batches = HashMap<TokenAppPair, EventBatch>()

    @Synchronized
    fun getBatch(pair: TokenAppPair): EventBatch? = batches.getOrPut(pair) { EventBatch() }

    @Synchronized
    fun eventCount(): Int = batches.values.sumOf { it.events.size }

    @Synchronized
    fun drain(): Map<TokenAppPair, EventBatch> = HashMap(batches).also { batches.clear() }
}
