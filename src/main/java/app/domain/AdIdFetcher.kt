/*
 * Builds an AdInfo from a URL and the device advertising ID; each subclass supplies the activity
 * that the ID lookup needs.
 */
package app.domain

import android.app.Activity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import model.AdInfo
import prod.apptest.com.AppTestApp
import org.apache.commons.lang3.StringUtils

abstract class AdIdFetcher {
    abstract val activity: Activity?

    fun getAdInfo(rawUrl: String?): AdInfo {
        val adInfo = AdInfo()
        adInfo.url = StringUtils.defaultString(rawUrl, "NA")
        val app = AppTestApp.instance
        // The ID is fetched only when the app holds none. An empty ID is stored as "0" in prefs
        // under "gaid_" plus merchantAppName. Any exception, such as one from a null activity,
        // leaves gaid unset.
        if (StringUtils.isEmpty(app.gaid)) {
            try {
                val adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity!!)
                val gaid = if (StringUtils.isNotEmpty(adIdInfo.id)) adIdInfo.id else "0"
                adInfo.gaid = gaid
                AppTestApp.instance.prefs!!.edit()
                    .putString("gaid_" + AppTestApp.merchantAppName, gaid).apply()
            } catch (e: Exception) {
                // 获取失败返回 —— 不处理
            }
        } else {
            adInfo.gaid = AppTestApp.instance.gaid
        }
        return adInfo
    }
}
