// Stand-in for Facebook SDK's internal Logger (renamed).
package logging

import android.util.Log
import core.LogBehavior

object LogWriter {
    fun log(behavior: LogBehavior, tag: String, message: String) {
        Log.d(tag, "[$behavior] $message")
    }
}
