// Stand-in for the Adjust SDK's AdjustConfig (not served).
package com.adjust.sdk

import android.content.Context

/**
 * Token and environment go unchecked, unlike the real SDK, which rejects malformed ones.
 */
class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    @JvmField var defaultTracker: String? = null
    @JvmField var logLevel: LogLevel? = null
    @JvmField var onAttributionChangedListener: OnAttributionChangedListener? = null
    @JvmField var onSessionTrackingSucceededListener: OnSessionTrackingSucceededListener? = null

    fun setDefaultTracker(tracker: String?) { defaultTracker = tracker }
    fun setLogLevel(level: LogLevel) { logLevel = level }
    fun setOnAttributionChangedListener(l: OnAttributionChangedListener) { onAttributionChangedListener = l }
    fun setOnSessionTrackingSucceededListener(l: OnSessionTrackingSucceededListener) { onSessionTrackingSucceededListener = l }

    companion object {
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}
