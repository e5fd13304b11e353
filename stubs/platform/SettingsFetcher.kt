// Stand-in for Facebook SDK's FetchedAppSettingsManager (renamed): there is no settings server
// here, so only settings put into [cache] are found.
package platform

import java.util.concurrent.ConcurrentHashMap

object SettingsFetcher {
    val cache = ConcurrentHashMap<String, AppSettings>()

    /**
     * forceRequery is ignored here, while the SDK would fetch the settings again.
     */
    fun query(applicationId: String, forceRequery: Boolean): AppSettings? = cache[applicationId]
}
