/*
 * Receives Adjust's attribution and session callbacks and posts each one as an ActionRunnable to a
 * main-looper Handler, so the page work runs on the UI thread.
 */
package tracking

import android.os.Handler
import android.os.Looper
import app.dispatch.ActionRunnable
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustSessionSuccess
import com.adjust.sdk.OnAttributionChangedListener
import com.adjust.sdk.OnSessionTrackingSucceededListener
import prod.apptest.com.AppTestApp

/** Hands Adjust's attribution (ActionRunnable 5) and session success (4) to the page on the main thread. */
class AttributionListener(private val app: AppTestApp) : OnAttributionChangedListener, OnSessionTrackingSucceededListener {
    /**
     * Bound to the main looper, so posts run on the UI thread whatever thread Adjust calls from.
     */
    private val main = Handler(Looper.getMainLooper())

    override fun onAttributionChanged(attribution: AdjustAttribution?) {
        main.post(ActionRunnable(app, attribution, 5))
    }

    override fun onFinishedSessionTrackingSucceeded(sessionSuccess: AdjustSessionSuccess?) {
        main.post(ActionRunnable(app, sessionSuccess, 4))
    }
}
