// Stand-in for the Adjust SDK's AdjustConfig (not served).
package com.adjust.sdk

import android.content.Context

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    var defaultTracker: String? = null
    var logLevel: LogLevel? = null
    var onAttributionChangedListener: OnAttributionChangedListener? = null
    var onSessionTrackingSucceededListener: OnSessionTrackingSucceededListener? = null

    fun setDefaultTracker(tracker: String?) { defaultTracker = tracker }
    fun setLogLevel(level: LogLevel) { logLevel = level }
    fun setOnAttributionChangedListener(l: OnAttributionChangedListener) { onAttributionChangedListener = l }
    fun setOnSessionTrackingSucceededListener(l: OnSessionTrackingSucceededListener) { onSessionTrackingSucceededListener = l }

    companion object {
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}
