// Stand-in for outside callbacks posted to an executor (R8-merged lambdas, renamed):
// 6 font retrieved, 10 call response, 11 call failure (the holder's slots: A = callback, B = call).
package runnables

import android.graphics.Typeface
import app.mixed.callbacks.MultiTypeHolder
import fonts.FontCallback
import http.Callback
import http.ExecutorCallbackCall
import http.Response
import java.io.IOException

class DispatchRunnable(private val target: Any?, private val value: Any?, private val code: Int, private val flag: Boolean = false) : Runnable {
    override fun run() {
        if (code == 6) {
            (target as FontCallback).onFontRetrieved(value as Typeface)
            return
        }
        val holder = target as MultiTypeHolder
        val call = holder.slotB as ExecutorCallbackCall
        val callback = holder.slotA as Callback
        when {
            code == 11 -> callback.onFailure(call, value as Throwable)
            call.delegate.isCanceled() -> callback.onFailure(call, IOException("Canceled"))
            else -> callback.onResponse(call, value as Response)
        }
    }
}
