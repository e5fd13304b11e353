/*
 * Wraps android.util.Log under one shared tag. info fills `{}` placeholders from its arguments,
 * and the other methods forward to Log.i, Log.d or Log.e.
 */
package logging

import android.util.Log

/** The app's logger: every line goes out under [tag]; `{}` placeholders are filled in order. */
object Logger {
    @JvmStatic
    var tag: String = "AppShell_log"

    @JvmStatic
    fun info(format: String?, vararg args: Any?) {
        Log.i(tag, fill(format, args))
    }

    @JvmStatic
    fun infoFormat(format: String?, vararg args: Any?) = info(format, *args)

    @JvmStatic
    fun d(message: String?) {
        Log.d(tag, message.toString())
    }

    @JvmStatic
    fun log(message: String?) = d(message)

    @JvmStatic
    @JvmOverloads
    fun e(message: String?, t: Throwable? = null) {
        Log.e(tag, message, t)
    }

    private fun fill(format: String?, args: Array<out Any?>): String {
        val out = StringBuilder()
        var from = 0
        for (arg in args) {
            // Each argument fills the next `{}` after the previous one. Extra arguments are
            // dropped and unused placeholders stay in the text, so ("a{}b{}", 1) gives "a1b{}".
            val at = format?.indexOf("{}", from) ?: -1
            if (at < 0) break
            out.append(format, from, at).append(arg)
            from = at + 2
        }
        return out.append(format?.substring(from)).toString()
    }
}
