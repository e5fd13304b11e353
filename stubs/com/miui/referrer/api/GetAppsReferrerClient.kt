// Stand-in for Xiaomi's GetApps install-referrer client (com.miui.referrer, not served), which the
// AppsFlyer SDK links. It answers as a device without the GetApps store: the service is not available.
package com.miui.referrer.api

import android.content.Context

class GetAppsReferrerClient private constructor() {
    fun startConnection(listener: GetAppsReferrerStateListener) {
        // response code 1: the referrer service is not available
        listener.onGetAppsReferrerSetupFinished(1)
    }

    /** Never connected, so never ready. */
    fun isReady() = false

    fun getInstallReferrer(): GetAppsReferrerDetails = throw IllegalStateException("GetApps referrer service is not connected")

    fun endConnection() {
    }

    class Builder internal constructor() {
        fun build() = GetAppsReferrerClient()
    }

    companion object {
        fun newBuilder(context: Context) = Builder()
    }
}
