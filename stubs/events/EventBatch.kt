// Stand-in for Facebook SDK's SessionEventsState (renamed): the pending events of one token/app pair.
package events

class EventBatch {
    val events = ArrayList<LoggedEvent>()

    @Synchronized
    fun add(event: LoggedEvent) {
        events.add(event)
    }
}
