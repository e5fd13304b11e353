// Stand-in for Firebase components' LazySet (renamed): providers wait in pendingProviders until get() resolves them.
package components

import inject.ValueProvider
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class LazyValueSet {
    @Volatile
    var values: MutableSet<Any?>? = null
    val pendingProviders: MutableSet<ValueProvider> = Collections.newSetFromMap(ConcurrentHashMap())

    fun get(): Set<Any?> = values ?: synchronized(this) {
        values ?: HashSet<Any?>().also { set ->
            pendingProviders.forEach { set.add(it.get()) }
            pendingProviders.clear()
            values = set
        }
    }
}
