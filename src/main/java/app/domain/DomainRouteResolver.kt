/*
 * Picks a working API domain and wraps it in an AdInfo. fetchDomainRoute waits on the latch, seeds
 * an empty cached route list from the comma-separated merchant URL, then calls resolveDomainRoute
 * with backup allowed. That method first rechecks the last saved URL, then races requests to up to
 * 20 shuffled cached domains. If none of them wins, it races the backup domains for a fresh list
 * and, when that list adds domains, retries once without backup. Route lists from winning replies
 * are saved through AppTestApp.saveList and the chosen domain through saveLastUrl, while
 * DomainRouteTask runs each request and filters its reply.
 */
package app.domain

import android.app.Activity
import android.os.Looper
import android.text.format.DateUtils
import bean.BaseResponse
import bean.DomainBean
import bean.DomainRoute
import handler.MainHandler
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.MessageFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import json.DomainListTypeToken
import kotlin.math.min
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import logging.Logger
import model.AdInfo
import net.DomainRouteApi
import net.DomainUtil
import net.LoggingInterceptor
import okhttp3.OkHttpClient
import prod.apptest.com.AppTestApp
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.CompletableFuture
import report.ErrorReporter
import org.apache.commons.lang3.StringUtils

/**
 * domainList is the working copy of the cached route list. fetchDomainRoute may seed it and the
 * backup stage may replace it, and resolveDomainRoute reads it on every call, including its
 * recursive one.
 */
class DomainRouteResolver(activity: Activity?, private val latch: CountDownLatch) : AdIdFetcher() {

    private val activityRef = WeakReference(activity)
    private val testUrl: String = AppTestApp.merchantUrl
    /**
     * Parsed once at construction from prefs under domainRouteCacheKey, defaulting to "[]". An
     * empty result makes fetchDomainRoute seed the list from the merchant URL.
     */
    private var domainList: List<DomainBean>? = Gson().fromJson(
        AppTestApp.instance.prefs!!.getString(
            AppTestApp.domainRouteCacheKey, "[]"
        ), DomainListTypeToken().type
    )

    /**
     * Gives getAdInfo the activity only while it is alive and not finishing; otherwise returns
     * null, and the ID lookup fails inside its catch.
     */
    override val activity: Activity?
        get() {
            val current = activityRef.get()
            return if (current != null && !current.isFinishing && !current.isDestroyed) current else null
        }

    /**
     * Returns the chosen domain as extracted by getDomainName, or null when every stage fails.
     * backup decides whether the backup domains may be asked for a new list. The method blocks on
     * network calls and polls futures on the calling thread.
     */
    fun resolveDomainRoute(backup: Boolean): String? {
        var fastDomain =
            AppTestApp.instance.prefs!!.getString(AppTestApp.lastUrlCacheKey, "")
        // A saved last URL is kept only if a request to its own domain returns a route list that
        // still contains it. In every other case it becomes null before the race stage.
        if (StringUtils.isNotEmpty(fastDomain)) {
            var lastUrlValid = false
            val lastTime = AppTestApp.instance.prefs!!.getLong(
                AppTestApp.lastUrlTimeKey, -1
            )
            val currentTime = Date().time
            // The last URL is revalidated only if it was saved less than 24 hours ago. Older or
            // unsaved timestamps discard it without a request.
            if (lastTime != -1L && currentTime - lastTime < DateUtils.DAY_IN_MILLIS) {
                val builder = GsonBuilder()
                builder.setLenient()
                val gson = builder.create()
                // The base URL is the extracted domain plus a trailing slash, because Retrofit's
                // baseUrl requires one.
                val netWork = DomainUtil.getDomainName(fastDomain, true) + "/"
                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.addInterceptor(LoggingInterceptor(0))
                // The timeouts bound the recheck to 3 s for connecting and 5 s for each read or
                // write.
                clientBuilder.connectTimeout(3L, TimeUnit.SECONDS)
                clientBuilder.readTimeout(5L, TimeUnit.SECONDS)
                clientBuilder.writeTimeout(5L, TimeUnit.SECONDS)
                val okHttpClient = clientBuilder.build()
                val retrofitBuilder = Retrofit.Builder()
                retrofitBuilder.baseUrl(netWork)
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))
                retrofitBuilder.client(okHttpClient)
                val service = retrofitBuilder.build().create(DomainRouteApi::class.java)
                Logger.infoFormat("Ready speed test last url: {}", fastDomain)
                try {
                    val response =
                        service.getDomainRoute(AppTestApp.deviceType, AppTestApp.agentName)
                            .execute()
                    if (response.isSuccessful && response.body() != null) {
                        // The returned list is saved whether or not it still contains the last
                        // URL. The in-memory domainList is not replaced here.
                        AppTestApp.instance.saveList(response.body()!!.data.domainList)
                        if (containsDomain(fastDomain, response.body()!!.data.domainList)) {
                            lastUrlValid = true
                        } else {
                            val tip = MessageFormat.format(
                                "Last URL test failed: {0} already be removed from domainRoute",
                                fastDomain
                            )
                            ErrorReporter.report(tip)
                        }
                    } else {
                        val tip = MessageFormat.format(
                            "Last URL test failed: {0}, response: {1}, will get new domainRoute",
                            fastDomain, formatResponse(response)
                        )
                        Logger.d(tip)
                        ErrorReporter.report(tip)
                    }
                } catch (e: Exception) {
                    Logger.e("Domain route failed: $fastDomain", e)
                    val tip =
                        MessageFormat.format(
                            "Last URL test failed: {0}, error: {1}",
                            fastDomain, e.localizedMessage
                        )
                    Logger.d(tip)
                    ErrorReporter.report(tip)
                }
            }
            if (!lastUrlValid) {
                fastDomain = null
            }
        }
        if (StringUtils.isNotEmpty(fastDomain)) {
            Logger.infoFormat("Fast domain: {}", fastDomain)
            AppTestApp.instance.saveLastUrl(fastDomain!!, false)
            return fastDomain
        }
        // The saved last URL is cleared before racing, so if no domain wins, no last URL stays
        // saved.
        AppTestApp.instance.saveLastUrl("", false)
        // With nothing cached, the method returns null without trying the backup domains, even
        // when backup is true.
        if (domainList == null || domainList!!.size == 0) {
            ErrorReporter.report("Domain route empty")
            return null
        }
        val domainRoutes: MutableList<DomainBean> = ArrayList(domainList!!)
        // Shuffling picks a random subset on each call, and subList caps it at 20. For example, 35
        // cached domains give 20 random tests, and 7 give all 7.
        Collections.shuffle(domainRoutes)
        val firstN: MutableList<DomainBean> = domainRoutes
            .subList(0, min(20, domainRoutes.size))
        val taskList: MutableList<CompletableFuture<*>> = ArrayList(firstN.size)
        // The domain each task tests, at the task's index.
        val taskDomains: MutableList<DomainBean> = ArrayList(firstN.size)
        var fetchedDomain: String? = null
        for (domainInfo in firstN) {
            val domain = DomainUtil.getDomainName(domainInfo.domain, true)
            // Domains in cleanUrlSet are skipped, so taskList can be shorter than firstN.
            // taskDomains keeps its indexes aligned with taskList.
            if (AppTestApp.cleanUrlSet.contains(domain)) {
                continue
            }
            val domainRouteService = DomainUtil.buildRetrofit(domainInfo.domain).create(DomainRouteApi::class.java)
            Logger.infoFormat("Ready speed test: {}", domainInfo.domain)
            val task = DomainRouteTask(
                domainRouteService.getDomainRoute(AppTestApp.deviceType, AppTestApp.agentName),
                domainInfo, 0
            )
            // supplyAsync without an executor runs each task on ForkJoinPool.commonPool(), so the
            // requests run in parallel up to that pool's size.
            taskList.add(CompletableFuture.supplyAsync(task))
            taskDomains.add(domainInfo)
        }
        // tested holds the indexes of tasks that finished without a usable body. The outer loop
        // ends when one task wins or all have failed, and it ends at once when taskList is empty.
        val tested = HashSet<Int>(firstN.size)
        var found = false
        while (taskList.size > 0 && !found && tested.size != taskList.size) {
            var i = 0
            val size = taskList.size
            // Example with three tasks: index 1 finishes first with null, so tested becomes {1}
            // and the scan restarts. Index 0 then returns a body, so found is set and
            // fetchedDomain is index 0's domain.
            while (i < size) {
                if (tested.contains(i) || !taskList[i].isDone) {
                    ++i
                    continue
                }
                try {
                    // isDone was checked, so get() returns at once. DomainRouteTask already turns
                    // failures into null, so null marks a domain that lost.
                    val body = taskList[i].get() as BaseResponse<DomainRoute>?
                    if (body == null) {
                        Logger.d("Speed test failure: " + taskDomains[i].domain)
                        tested.add(i)
                        // The break restarts the scan from index 0, and tested keeps the failed
                        // index from being read again.
                        break
                    }
                    found = true
                    // The winner's route list is saved, but the result is the winner's own domain,
                    // not any entry from that list.
                    fetchedDomain = body.data.domainList
                        .let { AppTestApp.instance.saveList(it); DomainUtil.getDomainName(taskDomains[i].domain, true) }
                    Logger.info("Save new domain route")
                    break
                } catch (e: Exception) {
                    Logger.e("Speed test failure: " + taskDomains[i].domain, e)
                    tested.add(i)
                }
            }
        }
        // cancel(true) on a CompletableFuture does not interrupt a task that is already running,
        // so requests still in flight may complete in the background.
        for (i in taskList) {
            i.cancel(true)
        }
        Logger.info("Speed test finished")
        if (StringUtils.isEmpty(fetchedDomain)) {
            // Without backup, as on the recursive retry, a lost race simply returns null.
            if (!backup) {
                return null
            }
            // Splitting on a comma with any surrounding spaces or extra commas turns "a.com ,
            // ,b.com" into "a.com" and "b.com".
            val backupDomains = Pattern.compile("\\s*,[,\\s]*").split(AppTestApp.backupDomain)
            val backupList: MutableList<DomainBean> = ArrayList(backupDomains.size)
            for (backupDomain in backupDomains) {
                val domainInfo = DomainBean(0)
                // The trim removes leading and trailing whitespace and control characters, such as
                // a space before the first entry.
                domainInfo.domain = backupDomain.trim { ch -> ch <= ' ' }
                backupList.add(domainInfo)
            }
            val backupTaskList: MutableList<CompletableFuture<*>> = ArrayList(backupList.size)
            for (backupInfo in backupList) {
                val backupService = DomainUtil.buildRetrofit(backupInfo.domain).create(DomainRouteApi::class.java)
                Logger.infoFormat("Ready fetch domain route from backup domain: {}", backupInfo.domain)
                // Type 1 makes DomainRouteTask return any body it receives, without checking that
                // the backup domain appears in it.
                val task = DomainRouteTask(
                    backupService.getDomainRoute(
                        AppTestApp.deviceType,
                        AppTestApp.agentName
                    ), backupInfo, 1
                )
                backupTaskList.add(CompletableFuture.supplyAsync(task))
            }
            var newDomainList: List<DomainBean>? = null
            var backupFound = false
            val backupTested = HashSet<Int>(backupList.size)
            // An empty backupList ends this loop at once, because 0 tested entries equal 0
            // entries.
            while (!backupFound && backupTested.size != backupList.size) {
                var i = 0
                val size = backupTaskList.size
                while (i < size) {
                    if (backupTested.contains(i) || !backupTaskList[i].isDone) {
                        ++i
                        continue
                    }
                    try {
                        val body = backupTaskList[i].get() as BaseResponse<DomainRoute>?
                        if (body == null) {
                            val domain = backupList[i].domain
                            Logger.d("Speed test failure: $domain")
                            backupTested.add(i)
                            break
                        }
                        backupFound = true
                        // Here any non-null body wins, and the new list comes from the backup
                        // reply.
                        newDomainList = body.data.domainList
                        Logger.infoFormat(
                            "Get new domain route from backup domain: {}",
                            backupList[i].domain
                        )
                        break
                    } catch (e: Exception) {
                        Logger.e("Speed test failure: " + backupList[i].domain, e)
                        backupTested.add(i)
                    }
                }
            }
            for (i in backupTaskList) {
                i.cancel(true)
            }
            Logger.info("backup domain get domain route done")
            if (newDomainList == null || newDomainList.isEmpty()) {
                ErrorReporter.report("backup domain get domain route is empty")
            }
            // The new list counts as different only if it holds a domain missing from the cached
            // list. A subset or equal list ends with null. domainList is non-null here because a
            // null or empty list already returned earlier. Example: cached {a, b} and new {b, c};
            // c is new, so the list is swapped in and the race runs again.
            val different = if (newDomainList == null || newDomainList.isEmpty()) false
            else {
                val set1 = HashSet<Any?>(domainList?.size ?: 0)
                for (d in domainList!!) {
                    set1.add(DomainUtil.getDomainName(d.domain, true))
                }
                val set2 = HashSet<Any?>(newDomainList.size)
                for (d in newDomainList) {
                    set2.add(DomainUtil.getDomainName(d.domain, true))
                }
                !set1.containsAll(set2)
            }
            return if (different) {
                domainList = newDomainList
                AppTestApp.instance.saveList(domainList!!)
                // The recursion passes backup=false, so it can race once more but never reach the
                // backup stage again. The saved last URL was cleared above, so the recheck is
                // skipped.
                resolveDomainRoute(false)
            } else {
                null
            }
        }
        Logger.infoFormat("Fast domain: {}", fetchedDomain)
        AppTestApp.instance.saveLastUrl(fetchedDomain!!, true)
        return fetchedDomain
    }

    @Throws(InterruptedException::class)
    fun fetchDomainRoute(): AdInfo {
        // Blocks until the shared latch reaches zero, then runs the whole resolution on the
        // calling thread.
        latch.await()
        Logger.info("Fetch domain route")
        // An empty cache is seeded from testUrl, split the same way as the backup list. For
        // example, "x.com, y.com" gives two DomainBeans, which are saved before racing.
        if (domainList == null || domainList!!.isEmpty()) {
            val domains = Pattern.compile("\\s*,[,\\s]*").split(testUrl)
            val list: MutableList<DomainBean> = ArrayList(domains.size)
            for (domain in domains) {
                val domainInfo = DomainBean(0)
                domainInfo.domain = domain.trim { it <= ' ' }
                list.add(domainInfo)
            }
            domainList = list
            AppTestApp.instance.saveList(domainList!!)
        }
        // A null result makes getAdInfo set the URL to "NA".
        val domain = resolveDomainRoute(true)
        return getAdInfo(domain)
    }

    companion object {
        @JvmField
        val threadPool: ExecutorService = Executors.newCachedThreadPool()

        @JvmField
        val mainHandler = MainHandler(Looper.getMainLooper())

        /** 把响应的错误体格式化为 "状态码 内容"；没有错误体时为空串，读取失败时为 null。 */
        @JvmStatic
        fun formatResponse(response: Response<*>): String? {
            val raw = response.errorBody() ?: return ""
            return try {
                val builder = StringBuilder()
                builder.append(response.code()).append(" ")
                // use closes the source after reading it. The charset comes from the error body's
                // content type, or UTF-8 when it names none.
                raw.source().use { bufferedSource ->
                    builder.append(
                        bufferedSource.readString(raw.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8)
                    )
                }
                builder.toString()
            } catch (e: IOException) {
                null
            }
        }

        /**
         * 判断给定 [url] 的域名是否出现在域名列表 [domainList] 中。
         *
         * 两边都经 [DomainUtil.getDomainName] 抽取域名后忽略大小写比对。
         */
        @JvmStatic
        fun containsDomain(url: String?, domainList: List<DomainBean>): Boolean {
            var contains = false
            // Both sides are trimmed, so " A.com" matches "a.com". An empty list returns false.
            val domain = DomainUtil.getDomainName(url, true).trim { it <= ' ' }
            for (domainListBean in domainList) {
                if (domain.equals(
                        DomainUtil.getDomainName(domainListBean.domain, true).trim { it <= ' ' },
                        true
                    )
                ) {
                    contains = true
                    break
                }
            }
            return contains
        }
    }
}
