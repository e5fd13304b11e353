// Stand-in for Firebase Measurement's logger (not served): warning and error channels.
package measurement

import android.util.Log

class Logger {
    val warning = Channel(Log.WARN)
    val error = Channel(Log.ERROR)

    class Channel(private val priority: Int) {
        fun report(message: String, a: Any?) = log(message, a)
        fun reportPair(message: String, a: Any?, b: Any?) = log(message, a, b)
        fun reportTriple(message: String, a: Any?, b: Any?, c: Any?) = log(message, a, b, c)

        private fun log(message: String, vararg args: Any?) {
            Log.println(priority, "FA", message + ": " + args.joinToString(", "))
        }
    }

    /** A value logged as a parameter (kept apart from the message text). */
    data class Param(val value: String?) {
        override fun toString() = value.toString()
    }

    companion object {
        fun wrap(value: String?): Any = Param(value)
    }
}
