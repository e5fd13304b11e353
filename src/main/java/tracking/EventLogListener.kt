package tracking

import com.appsflyer.attribution.AppsFlyerRequestListener
import logging.Logger

/** Logs the outcome of an AppsFlyer request; [source] says which caller sent it. */
class EventLogListener(private val source: Int) : AppsFlyerRequestListener {
    /**
     * Both outcomes go to the info log, so a failed request shows up only there.
     */
    override fun onSuccess() {
        Logger.info("AppsFlyer request {} succeeded", source)
    }

    override fun onError(code: Int, message: String) {
        Logger.info("AppsFlyer request {} failed: {} {}", source, code, message)
    }
}
