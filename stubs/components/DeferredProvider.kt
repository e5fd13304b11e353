// Stand-in for Firebase components' OptionalProvider (renamed): empty until ActionRunnable 12 sets the delegate.
package components

import inject.ValueProvider

class DeferredProvider : ValueProvider {
    @Volatile
    var delegate: ValueProvider = EMPTY
    var pendingHandler: DeferredHandler? = null

    override fun get(): Any? = delegate.get()

    companion object {
        @JvmField
        val EMPTY = ValueProvider { null }
    }
}

/** Stand-in for Firebase components' Deferred.DeferredHandler: told once the provider is available. */
fun interface DeferredHandler {
    fun handle(provider: ValueProvider)
}
