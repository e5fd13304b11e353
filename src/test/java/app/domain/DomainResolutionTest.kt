/*
 * Runs DomainRouteResolver and DirectDomainResolver under Robolectric against local
 * DomainRouteServer instances and checks which URL each picks and what it leaves in AppTestApp's
 * preferences. Helpers start servers on free ports, resolve once and read back the last-URL and
 * route-list entries; every started server is recorded so the after-hook stops them all.
 * ErrorReporter.recent is cleared before each test, so message checks see only that test's
 * reports. Each test sets merchantUrl, backupDomain or a saved last URL before resolving.
 */
package app.domain

import bean.DomainBean
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prod.apptest.com.AppTestApp
import report.ErrorReporter
import retrofit2.Response
import server.DomainRouteServer
import util.UrlUtils

@RunWith(RobolectricTestRunner::class)
class DomainResolutionTest {
    /**
     * Holds every started server so stopServers can stop them even when an assert fails partway.
     */
    private val servers = mutableListOf<DomainRouteServer>()
    private val prefs get() = AppTestApp.instance.prefs!!

    /**
     * Binding port 0 yields a free port and the socket is closed at once, so the URL points at a
     * port with no listener; tests use it as a dead domain.
     */
    private fun freeUrl() = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }

    /**
     * The port is cut from the end of the URL; routes defaults to a list holding only the server's
     * own URL, and status, when given, is passed to the server, as 500 is below.
     */
    private fun serve(status: Int? = null, routes: (String) -> List<String> = { listOf(it) }): String {
        val url = freeUrl()
        servers += DomainRouteServer(url.substringAfterLast(':').toInt(), routes(url), status).start()
        return url
    }

    /**
     * A zero latch and a null first argument are passed; only the url of the fetched route is
     * kept.
     */
    private fun resolve() = DomainRouteResolver(null, CountDownLatch(0)).fetchDomainRoute().url

    private fun lastUrl() = prefs.getString(AppTestApp.lastUrlCacheKey, null)

    private fun routes() = prefs.getString(AppTestApp.domainRouteCacheKey, null)

    /**
     * Stores a last URL with a timestamp ageMs in the past, so tests can place it under or over a
     * day old.
     */
    private fun saveLast(url: String, ageMs: Long) = prefs.edit().putString(AppTestApp.lastUrlCacheKey, url)
        .putLong(AppTestApp.lastUrlTimeKey, System.currentTimeMillis() - ageMs).commit()

    @Before
    fun clearReports() = ErrorReporter.recent.clear()

    @After
    fun stopServers() = servers.forEach { it.stop() }

    @Test
    fun startupSetsKeysUserAgentAndClearsRoutesOnANewVersion() {
        // Startup's fixed key names and settings are checked first; the user agent must hold the
        // shell version and a UUID marker and must not hold "; wv".
        assertEquals("cache_apptest_domainRoute", AppTestApp.domainRouteCacheKey)
        assertEquals("access_apptest_domainRoute", AppTestApp.domainRouteTimeKey)
        assertEquals("cache_apptest_lastUrl", AppTestApp.lastUrlCacheKey)
        assertEquals("access_apptest_lastUrl", AppTestApp.lastUrlTimeKey)
        assertEquals("aff01", AppTestApp.affiliateCode)
        assertTrue(listOf(AppTestApp.fbPixelId, AppTestApp.tid, AppTestApp.adjustDefaultTracker).all { it.isNullOrEmpty() })
        assertEquals("http://127.0.0.1:18080", AppTestApp.merchantUrl)
        assertFalse(AppTestApp.isSingleLine)
        val ua = UrlUtils.userAgent!!
        assertTrue(ua, ua.contains(" AppShellVer:1.0.0 UUID/") && !ua.contains("; wv"))

        // With a route list and a last URL saved, onCreate on the same stored version keeps the
        // route list.
        AppTestApp.instance.saveList(listOf(DomainBean().apply { domain = "http://a.test" }))
        AppTestApp.instance.saveLastUrl("http://a.test", true)
        AppTestApp.instance.onCreate()
        assertEquals("[{\"domain\":\"http://a.test\"}]", routes())
        // Storing an older version makes the next onCreate empty the route list, blank the last
        // URL, set its time to -1 and store 1.0.0.
        prefs.edit().putString(AppTestApp.KEY_APP_VERSION, "0.9").commit()
        AppTestApp.instance.onCreate()
        assertEquals("[]", routes())
        assertEquals("", lastUrl())
        assertEquals(-1L, prefs.getLong(AppTestApp.lastUrlTimeKey, 0))
        assertEquals("1.0.0", prefs.getString(AppTestApp.KEY_APP_VERSION, null))
    }

    @Test
    fun multiLinePicksTheLiveDomainAndSavesIt() {
        val good = serve()
        // The list holds a dead port, a server answering 500 and the live one, with spaces around
        // the commas; only the live one is chosen, saved as last URL and as sole route, with a
        // fresh timestamp.
        AppTestApp.merchantUrl = "${freeUrl()},${serve(500)} , $good"
        assertEquals(good, resolve())
        assertEquals(good, lastUrl())
        assertEquals("[{\"domain\":\"$good\"}]", routes())
        assertTrue(System.currentTimeMillis() - prefs.getLong(AppTestApp.lastUrlTimeKey, 0) < 60_000)
    }

    @Test
    fun backupDomainsAreUsedWhenEveryListedDomainFailsAndTheRetryFindsTheNewHost() {
        val good = serve()
        // This backup server's route list names only good, so reaching good requires falling back
        // to backups and then testing the host they return.
        val backup = serve { listOf(good) }
        AppTestApp.merchantUrl = freeUrl()
        // The backup list has a dead entry, a blank entry between commas and the backup server;
        // the blank entry does not stop the resolve.
        AppTestApp.backupDomain = "${freeUrl()} , ,$backup"
        assertEquals(good, resolve())
        assertEquals(good, lastUrl())
        assertEquals("[{\"domain\":\"$good\"}]", routes())
    }

    @Test
    fun cleanListedDomainsGetNoSpeedTest() {
        // Nine dead URLs are registered as clean and a tenth dead one is appended unregistered;
        // with every candidate dead the resolve yields NA.
        val clean = List(9) { freeUrl() }
        clean.forEach { AppTestApp.addCleanUrl(it) }
        try {
            AppTestApp.merchantUrl = (clean + freeUrl()).joinToString(",")
            AppTestApp.backupDomain = freeUrl()
            // The resolve runs off the test thread and must finish within 30 s, so the nine clean
            // URLs going without a speed test is what keeps it inside the limit.
            assertEquals("NA", CompletableFuture.supplyAsync { resolve() }.get(30, TimeUnit.SECONDS))
            // Clearing preferences drops what the first resolve stored; with the live server after
            // the nine clean entries, it is still found.
            prefs.edit().clear().commit()
            val good = serve()
            AppTestApp.merchantUrl = (clean + good).joinToString(",")
            assertEquals(good, resolve())
        } finally {
            // cleanUrlSet lives on AppTestApp rather than on the test, so it is emptied even on
            // failure to keep the entries out of later tests.
            AppTestApp.cleanUrlSet.clear()
        }
    }

    @Test
    fun anEmptyRouteListIsReported() {
        // With the flag true and no route saved or served, resolving returns null and reports
        // Domain route empty.
        assertNull(DomainRouteResolver(null, CountDownLatch(0)).resolveDomainRoute(true))
        assertTrue(ErrorReporter.recent.contains("Domain route empty"))
    }

    @Test
    fun singleLineUsesTheMerchantUrlDirectly() {
        AppTestApp.merchantUrl = "https://shop.example/app"
        assertEquals("https://shop.example/app", DirectDomainResolver(null, CountDownLatch(0)).resolveDirectRoute().url)
        // A merchant URL with a host is used as given; one without a host gives NA.
        AppTestApp.merchantUrl = "no-host"
        assertEquals("NA", DirectDomainResolver(null, CountDownLatch(0)).resolveDirectRoute().url)
    }

    @Test
    fun aSavedLastUrlIsKeptWhileListedAndDroppedWhenRemovedOrOlderThanADay() {
        AppTestApp.merchantUrl = freeUrl()
        val listed = serve()
        // An hour-old last URL that the route list still names is kept and returned.
        saveLast(listed, 3_600_000L)
        assertEquals(listed, resolve())
        assertEquals(listed, lastUrl())

        // This server's route list names only another host, so a last URL pointing at it counts as
        // removed; resolving falls back to the listed server and reports the removal.
        val removed = serve { listOf("http://other.test") }
        saveLast(removed, 3_600_000L)
        assertEquals(listed, resolve())
        assertTrue(ErrorReporter.recent.contains("Last URL test failed: $removed already be removed from domainRoute"))

        ErrorReporter.recent.clear()
        // A last URL 25 hours old is dropped with no last-URL test, so no such report appears.
        saveLast(freeUrl(), 25 * 3_600_000L)
        assertEquals(listed, resolve())
        assertFalse(ErrorReporter.recent.any { it!!.startsWith("Last URL test failed") })
    }

    @Test
    fun containsDomainAndFormatResponse() {
        val list = listOf(DomainBean().apply { domain = " http://a.test:81/m " })
        // containsDomain trims and ignores case, and compares scheme, host and port: the paths /m
        // and /x differ yet match, while port 82 does not.
        assertTrue(DomainRouteResolver.containsDomain("  HTTP://A.Test:81/x", list))
        assertFalse(DomainRouteResolver.containsDomain("http://a.test:82", list))
        // formatResponse gives the code and error body text of a failed response and an empty
        // string for a successful one.
        assertEquals("500 err", DomainRouteResolver.formatResponse(Response.error<Any>(500, "err".toResponseBody())))
        assertEquals("", DomainRouteResolver.formatResponse(Response.success("ok")))
    }
}
