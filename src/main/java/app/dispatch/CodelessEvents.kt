package app.dispatch

import android.os.Bundle
import android.view.View
import codeless.EventBinding
import java.util.concurrent.Executors

/** Logs the event bound to a clicked view; the logging itself runs off the UI thread as ActionRunnable 0. */
object CodelessEvents {
    /**
     * One worker thread, so logged events run one at a time, in the order they were clicked.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun logEvent(mapping: EventBinding, rootView: View, hostView: View) {
        val parameters = Bundle()
        parameters.putString("_is_fb_codeless", "1")
        executor.execute(ActionRunnable(mapping.eventName, parameters, 0))
    }
}
