// Stand-in for androidx.core's Preconditions (renamed).
package util

object Checks {
    @JvmStatic
    fun <T> checkNotNull(value: T?, message: String): T = value ?: throw NullPointerException(message)
}
