/*
 * Turns the merchant URL straight into a domain, with no route test, and wraps it in an AdInfo
 * through the inherited getAdInfo.
 */
package app.domain

import android.app.Activity
import android.os.Looper
import handler.MainHandler
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.Logger
import model.AdInfo
import net.DomainUtil
import prod.apptest.com.AppTestApp
import org.apache.commons.lang3.StringUtils

class DirectDomainResolver(activity: Activity?, private val latch: CountDownLatch) : AdIdFetcher() {

    private val activityRef = WeakReference(activity)
    private val testUrl: String = AppTestApp.merchantUrl

    /**
     * Returns null once the weakly held activity is collected, finishing or destroyed. The ID
     * lookup in getAdInfo then fails inside its catch instead of using that activity.
     */
    override val activity: Activity?
        get() {
            val current = activityRef.get()
            return if (current != null && !current.isFinishing && !current.isDestroyed) current else null
        }

    @Throws(InterruptedException::class)
    fun resolveDirectRoute(): AdInfo {
        // Blocks until the latch reaches zero, so no domain work starts before then.
        latch.await()
        // URLs containing "apptesting" go through getDomainName with true, and all others with
        // false. An empty result becomes null, which getAdInfo turns into the "NA" URL.
        val domain: String? = if (testUrl.contains("apptesting")) {
            DomainUtil.getDomainName(testUrl, true)
        } else {
            val fastDomain = DomainUtil.getDomainName(testUrl, false)
            if (StringUtils.isNotEmpty(fastDomain)) {
                Logger.infoFormat("Fast domain: {}", fastDomain)
                fastDomain
            } else {
                null
            }
        }
        return getAdInfo(domain)
    }

    companion object {
        @JvmField
        val threadPool: ExecutorService = Executors.newCachedThreadPool()

        @JvmField
        val mainHandler = MainHandler(Looper.getMainLooper())
    }
}
