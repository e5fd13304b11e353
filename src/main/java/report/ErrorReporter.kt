package report

import logging.Logger

/** Records failure messages: each is logged and kept in [recent] (the last 100). */
object ErrorReporter {
    @JvmField
    val recent: MutableList<String?> = java.util.Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun report(message: String?) {
        Logger.e("report: $message")
        // Locked as a whole, so the add and the trim cannot interleave with another report.
        synchronized(recent) {
            recent.add(message)
            if (recent.size > 100) recent.removeAt(0)
        }
    }
}
