// Stand-in for Firebase components' OptionalProvider (renamed): empty until ActionRunnable 12 sets the delegate.
package components

import inject.ValueProvider

class DeferredProvider : ValueProvider {
    @Volatile
    var delegate: ValueProvider = EMPTY
    var pendingHandler: Any? = null

    override fun get(): Any? = delegate.get()

    companion object {
        @JvmField
        val EMPTY = ValueProvider { null }
    }
}
