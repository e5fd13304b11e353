// Stand-in for Firebase Measurement's log channel (not served).
package measurement

import android.util.Log

/** Logs at one priority; arguments follow the format as "format: a, b, c". */
class LogChannel(private val priority: Int, private val tag: String = "FA") {
    fun logMessage(format: String?) = log(format)
    fun logWithArg(format: String?, a: Any?) = log(format, a)
    fun logWithTwoArgs(format: String?, a: Any?, b: Any?) = log(format, a, b)
    fun logWithThreeArgs(format: String?, a: Any?, b: Any?, c: Any?) = log(format, a, b, c)

    private fun log(format: String?, vararg args: Any?) {
        Log.println(priority, tag, if (args.isEmpty()) format.toString() else "$format: " + args.joinToString(", "))
    }
}
