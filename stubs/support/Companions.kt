// Stand-in for Facebook SDK's AppEventsLogger companion (renamed).
package support

import core.Sdk

object Companions {
    /** 1 = auto, 2 = explicit flushes only. */
    @JvmField
    var flushBehavior = 1

    fun getFlushBehavior(): Int = flushBehavior

    /** The referrer that MultiTypeHolder.onInstallReferrerSetupFinished stored. */
    fun getInstallReferrer(): String? =
        Sdk.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).getString("install_referrer", null)
}
