// Stand-in for lifecycle's Observer (obfuscated name; the served class cannot take these calls).
package androidx.lifecycle

interface A_2 {
    fun m(owner: Any?)
}
