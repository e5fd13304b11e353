// Stand-in for the Adjust SDK's LogLevel, result and listener types (not served).
package com.adjust.sdk

/**
 * This stub has only WARN; the Adjust LogLevel also has other levels.
 */
enum class LogLevel { WARN }

class AdjustAttribution(@JvmField var adid: String?)

class AdjustSessionSuccess(@JvmField var adid: String?)

fun interface OnAttributionChangedListener {
    fun onAttributionChanged(attribution: AdjustAttribution?)
}

fun interface OnSessionTrackingSucceededListener {
    fun onFinishedSessionTrackingSucceeded(sessionSuccess: AdjustSessionSuccess?)
}
