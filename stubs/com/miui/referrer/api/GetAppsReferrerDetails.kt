// Stand-in for Xiaomi's GetApps install-referrer details (com.miui.referrer, not served): the
// getters AppsFlyer reads. The client stand-in never connects, so none is made.
package com.miui.referrer.api

class GetAppsReferrerDetails(
    val installReferrer: String?,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long,
    val referrerClickTimestampServerSeconds: Long,
    val installBeginTimestampServerSeconds: Long,
    val installVersion: String?,
)
