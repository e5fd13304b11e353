/*
 * Exercises small library pieces directly: the first class drives ActionRunnable with codes 23, 12
 * and 27, CacheSource and MultiTypeHolder's JSON converter on the plain JVM, and the second class
 * runs under Robolectric for pieces that log or post through Android. Each test builds its
 * collaborators by hand, calls one entry point and asserts what can be observed: what ran, what
 * was stored, what was thrown or what a listener received. The tests share no fields; the one
 * piece of shared state is the instance returned by core.TokenManager.getInstance() in the token
 * refresh test.
 */
package app

import app.cache.stream.CacheSource
import app.dispatch.ActionRunnable
import app.mixed.callbacks.MultiTypeHolder
import app.tagged.TaggedWrapper
import auth.TokenRefreshScheduler
import authstate.TokenManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.stream.MalformedJsonException
import android.view.View
import com.google.android.material.behavior.SwipeDismissBehavior
import components.DeferredHandler
import core.AuthToken
import core.RefreshCompletion
import core.RequestBatch
import components.DeferredProvider
import exec.OrderedExecutor
import inject.ValueProvider
import json.JsonDocumentException
import json.JsonEngine
import json.TypeAdapter
import measurement.ConsentType.AD_PERSONALIZATION
import measurement.ConsentType.AD_STORAGE
import measurement.ConsentType.AD_USER_DATA
import measurement.ConsentType.ANALYTICS_STORAGE
import measurement.MeasurementFlags
import measurement.MeasurementHost
import measurement.MeasurementSession
import measurement.MeasurementWorker
import measurement.TriggerUri
import net.ResponseBody
import network.NetworkException
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.io.FileSystem
import okio.Buffer
import okio.Source
import okio.buffer
import java.io.IOException
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.ArrayDeque
import java.util.Date

/** Library pieces that need no Android: ActionRunnable 23, 12 and 27, MultiTypeHolder's JSON converter. */
class LibraryPiecesTest {
    // Code 23 runs OrderedExecutor's tasks one at a time in order, also past a throwing one; code 12 provides once.
    @Test
    fun orderedExecutorAndDeferredProvider() {
        // The executor gets a delegate that only queues, so the test decides when each handed-over
        // runnable runs and can count them.
        val queue = ArrayDeque<Runnable>()
        val ran = ArrayList<String>()
        val executor = OrderedExecutor { queue.add(it) }
        executor.execute { ran.add("a") }
        executor.execute { ran.add("b"); throw IllegalStateException("b") }
        executor.execute { ran.add("c") }
        // Three submissions leave only one runnable in the delegate's queue, so the executor holds
        // the rest and hands over the next one only as the previous one finishes.
        assertEquals(1, queue.size)
        // runCatching swallows the exception from task b so the loop keeps draining; task c still
        // reaches the queue, so a throwing task does not stall the chain.
        while (queue.isNotEmpty()) runCatching { queue.poll()!!.run() }
        assertEquals(listOf("a", "b", "c"), ran)

        val handed = ArrayList<Any?>()
        // The pending handler stands in for a consumer waiting on the provider and reads the value
        // through the provider it is given.
        val provider = DeferredProvider().apply { pendingHandler = DeferredHandler { handed.add(it.get()) } }
        // Code 12 passes the ValueProvider's value to the DeferredProvider; the asserts show it is
        // stored, handed once to the pending handler, and the handler slot is then cleared.
        ActionRunnable(provider, ValueProvider { "v" }, 12).run()
        assertEquals("v", provider.get())
        assertEquals(listOf("v"), handed)
        assertNull(provider.pendingHandler)
        // A second provide with code 12 on the same provider throws IllegalStateException and
        // keeps the first value, so the provider is set at most once.
        assertThrows(IllegalStateException::class.java) { ActionRunnable(provider, ValueProvider { "w" }, 12).run() }
        assertEquals("v", provider.get())
    }

    // The converter reads one value, rejects trailing content and reads strictly when strictness is unset.
    // CacheSource tees what it reads into the cache sink; a failed read aborts the cache edit.
    @Test
    fun cacheSourceTeesBodyAndAbortsOnFailure() {
        // The constructor is reached by reflection; the arguments are file system, a fresh temp
        // directory, app version 1, one value per entry, a size cap of 1 shl 20 = 1048576 bytes
        // and the task runner.
        val cache = DiskLruCache::class.java.constructors.single() // internal to Kotlin callers
            .newInstance(FileSystem.SYSTEM, Files.createTempDirectory("disk").toFile(), 1, 1, 1L shl 20, TaskRunner.INSTANCE) as DiskLruCache
        val copy = Buffer()
        // The tee reads from an in-memory source holding body, writes each chunk it returns into
        // copy as well, and is tied to the editor of cache entry a.
        val tee = CacheSource(Buffer().writeUtf8("body"), cache.edit("a")!!, copy)
        val read = Buffer()
        // A 2-byte request returns exactly 2, so the tee honours byteCount; the loop then reads
        // until -1 marks the end of the source.
        assertEquals(2L, tee.read(read, 2))
        while (tee.read(read, 2) != -1L) continue
        assertEquals("body", read.readUtf8())
        // copy holding all four bytes shows every chunk was teed, not only the first.
        assertEquals("body", copy.readUtf8())
        val editor = cache.edit("b")!!
        // Delegating to Buffer supplies the rest of Source; only read is replaced, and it fails on
        // the first call.
        val failing = object : Source by Buffer() {
            override fun read(sink: Buffer, byteCount: Long): Long = throw IOException("reset")
        }
        assertThrows(IOException::class.java) { CacheSource(failing.buffer(), editor, Buffer()).read(Buffer(), 1) }
        // abort throws IllegalStateException here, which shows the failed read already ended the
        // edit; a DiskLruCache editor can be completed only once.
        assertThrows(IllegalStateException::class.java) { editor.abort() }
    }

    // Code 27 stores a refreshed token while the same user, compared by value, is signed in.
    @Test
    fun tokenRefreshStoresTheNewTokenForTheSameUser() {
        // Each call builds the user string anew from a char array, so the two tokens' users are
        // equal by value but distinct objects.
        fun token(value: String) = AuthToken(value, "app", "user1".toCharArray().concatToString(), null, null, null, null, Date(0), Date(0), null, null)
        // The manager is shared process state; seeding it with the old token makes its signed-in
        // user match the completion's user.
        val manager = core.TokenManager.getInstance()
        manager.setCurrentToken(token("old"), false)
        // The completion carries the old token and the manager, and the accessToken set on its
        // refresh result is the value code 27 must store.
        val completion = RefreshCompletion(token("old"), manager).apply { refreshResult.accessToken = "new" }
        // Code 27 runs over an empty list and a batch whose only callback is the completion; the
        // assert then reads the token back from the manager.
        ActionRunnable(ArrayList<Pair<*, *>>(), RequestBatch().apply { callbacks.add(completion) }, 27).run()
        assertEquals("new", manager.currentToken!!.token)
    }

    @Test
    fun jsonConverter() {
        // Gson's JsonElement adapter lets the expected result be built with JsonParser and
        // compared by value.
        val adapter = TypeAdapter(Gson().getAdapter(JsonElement::class.java))
        // Each call builds a fresh holder over a JsonEngine with the given strictness and wraps an
        // OkHttp body in the app's ResponseBody; only 0 and 1 are tested.
        fun convert(strictness: Int, json: String) =
            MultiTypeHolder(JsonEngine(strictness), adapter, 0).convert(ResponseBody(json.toResponseBody()))
        // Whitespace around a single document is accepted, and the tree equals the one Gson builds
        // from the trimmed text.
        assertEquals(JsonParser.parseString("{\"a\":[1,2]}"), convert(0, " {\"a\":[1,2]} "))
        // Two top-level objects in one body are rejected with JsonDocumentException.
        assertThrows(JsonDocumentException::class.java) { convert(1, "{\"a\":1} {\"b\":2}") }
        // Single-quoted names make Gson throw MalformedJsonException under strictness 0 instead of
        // accepting them.
        assertThrows(MalformedJsonException::class.java) { convert(0, "{'a':1}") }
    }
}

/** Library pieces that log or post through Android: TaggedWrapper's back-off, consent and swipe dismiss, trigger back-off. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesAndroidTest {
    // Token refresh back-off: 30 -> 60, 960 stays, unknown -> 30, other exceptions leave it; consent codes -> symbols.
    @Test
    fun tokenRefreshBackOffAndConsent() {
        // The scheduler's block is empty, so the test only watches the delaySeconds and
        // nextRefreshMillis fields that the failure path sets.
        val refresher = TokenRefreshScheduler {}
        // The wrapper with code 1 routes onFailure to the TokenManager built over this scheduler.
        val wrapper = TaggedWrapper(TokenManager(refresher), 1)
        // Sets the starting delay, feeds one failure and returns the delay left behind, so each
        // assert below is one step from a known start.
        fun failWith(start: Long, e: Exception): Long {
            refresher.delaySeconds = start
            wrapper.onFailure(e)
            return refresher.delaySeconds
        }
        // Taken before the first failure, so the next refresh can be checked as now plus the
        // doubled delay: 60 s is 60_000 ms, with 5 s of slack for elapsed time.
        val before = System.currentTimeMillis()
        assertEquals(60L, failWith(30, NetworkException("offline")))
        assertEquals(true, refresher.nextRefreshMillis - before in 60_000L..65_000L)
        // At 960 the delay is not doubled again.
        assertEquals(960L, failWith(960, NetworkException("offline")))
        // A start of 45, which doubling from 30 never produces, is replaced with 30.
        assertEquals(30L, failWith(45, NetworkException("offline")))
        // A failure that is not a NetworkException leaves the delay at 120.
        assertEquals(120L, failWith(120, RuntimeException("other")))

        // Code 16 builds a consent holder; each setSourceFromCode records a code for one consent
        // type, and toString gives one string over all of them.
        val consent = TaggedWrapper(16)
        consent.setSourceFromCode(AD_STORAGE, -30)
        consent.setSourceFromCode(ANALYTICS_STORAGE, -10)
        consent.setSourceFromCode(AD_USER_DATA, 30)
        assertEquals("17340", consent.toString())
        // The holder is reused: AD_USER_DATA keeps its code from the first round while AD_STORAGE
        // gets a new one, and the whole string is compared again.
        consent.setSourceFromCode(AD_STORAGE, 0)
        consent.setSourceFromCode(ANALYTICS_STORAGE, 7)
        consent.setSourceFromCode(AD_PERSONALIZATION, -20)
        assertEquals("15045", consent.toString())
    }

    // Trigger registration back-off doubles 1..32, then resets to 1 past 32; the trigger stays queued.
    @Test
    fun triggerBackOff() {
        // The trigger retry flag is switched on through the config overrides, keyed by the flag's
        // name, before the session is built on the host.
        val host = MeasurementHost("app").apply { config.overrides[MeasurementFlags.TRIGGER_RETRY.name] = true }
        val worker = MeasurementWorker()
        val session = MeasurementSession(host, worker)
        // The holder with code 0 wraps one trigger URI and the session; its failure callback is
        // what applies the back-off.
        val holder = MultiTypeHolder(TriggerUri("https://t", 1L, 7), session, 0)
        val delays = ArrayList<Int>()
        // The loop runs as a worker task and get() blocks until it ends, so the failure callback
        // runs on the worker, not on the test thread.
        worker.schedule({
            repeat(7) {
                // Each failure sees a registration in progress; the last assert shows the callback
                // clears the mark.
                session.registeringTrigger = true
                holder.onTriggerRegistrationFailure(RuntimeException("busy"))
                delays.add(session.retryDelaySeconds)
            }
        }, 0).get()
        // Each failure doubles the delay while it is at most 32, so 1 goes 2, 4, 8, 16, 32, then
        // 32 becomes 64, and the next failure from 64 resets it to 1.
        assertEquals(listOf(2, 4, 8, 16, 32, 64, 1), delays)
        // Seven entries after seven failures: each failure queues the trigger again.
        assertEquals(7, session.pendingTriggers().size)
        assertEquals(false, session.registeringTrigger)
    }

    // Accessibility dismiss moves the view out, hides it and tells the behavior's dismiss listener.
    @Test
    fun swipeDismissTellsTheListener() {
        val view = View(RuntimeEnvironment.getApplication())
        val dismissed = ArrayList<View>()
        val behavior = SwipeDismissBehavior<View>().apply { listener = SwipeDismissBehavior.OnDismissListener { dismissed.add(it) } }
        // The wrapper with code 0 runs the accessibility dismiss on the behavior; true means it
        // was handled, and alpha 0 shows the view was hidden.
        assertEquals(true, TaggedWrapper(behavior, 0).onSwipeDismiss(view))
        assertEquals(0f, view.alpha)
        assertEquals(listOf(view), dismissed)
    }
}
