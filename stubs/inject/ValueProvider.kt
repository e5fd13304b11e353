// Stand-in for Firebase components' Provider (renamed).
package inject

fun interface ValueProvider {
    fun get(): Any?
}
