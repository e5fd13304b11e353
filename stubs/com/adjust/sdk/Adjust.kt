// Stand-in for the Adjust SDK's Adjust entry point (not served).
package com.adjust.sdk

import java.util.UUID

/**
 * onCreate keeps the config and makes this install's adid; like the real SDK, the session starts
 * with the first onResume, which delivers the session success and then the attribution.
 */
object Adjust {
    private var config: AdjustConfig? = null
    private var adid: String? = null
    private var sessionSent = false

    @JvmStatic
    fun onCreate(config: AdjustConfig) {
        this.config = config
        adid = UUID.randomUUID().toString().replace("-", "")
        sessionSent = false
    }

    @JvmStatic
    fun onResume() {
        val config = config ?: return
        if (sessionSent) return
        sessionSent = true
        config.onSessionTrackingSucceededListener?.onFinishedSessionTrackingSucceeded(AdjustSessionSuccess(adid))
        config.onAttributionChangedListener?.onAttributionChanged(AdjustAttribution(adid))
    }

    /**
     * This is empty here, unlike the Adjust SDK, which pauses session tracking on this call.
     */
    @JvmStatic
    fun onPause() {
    }
}
