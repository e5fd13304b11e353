// Stand-in for Facebook SDK's AppEventStore (renamed): persisted events, kept in memory per pair.
package events

object EventStore {
    val persisted = HashMap<TokenAppPair, MutableList<LoggedEvent>>()

    @Synchronized
    fun persist(pair: TokenAppPair, batch: EventBatch) {
        persisted.getOrPut(pair) { ArrayList() }.addAll(batch.events)
    }
}
