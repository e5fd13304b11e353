/*
 * Runs one of twenty-nine deferred actions on a thread chosen by the caller, selected by the
 * integer code given at construction. The two constructor objects are cast to whatever types the
 * chosen branch expects, so the code and the two objects must match or a ClassCastException is
 * thrown. Some branches hand follow-up work to a second instance on the UI thread: code 7 posts
 * code 8, and code 17 posts code 18. The private helpers serve single branches: jsonLiteral for
 * code 11, addProvider for code 13 and enqueueEvent for code 28. Any code other than 0 through 28,
 * including negative ones, falls into the final event-persisting branch.
 */
package app.dispatch

import webview.DelayedAction
import webview.StatusBarBridge
import webview.WebActivity

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil

import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustSessionSuccess
import com.facebook.login.widget.LoginButton
import com.fm.openinstall.model.AppData
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.m_2
import com.hjq.toast.ToastUtils

import codeless.EventBinding
import components.DeferredHandler
import components.DeferredProvider
import components.LazyValueSet
import concurrent.PriorityThreadFactory
import concurrent.TaskResult
import core.ApiResponse
import core.AuthToken
import core.BatchCallback
import core.LogBehavior
import core.RefreshCompletion
import core.RequestBatch
import core.Sdk
import core.SdkException
import core.TokenManager
import events.EventBatch
import events.EventLogger
import events.EventQueue
import events.EventStore
import events.FlushReason
import events.LoggedEvent
import events.TokenAppPair
import exec.ContextTask
import exec.OrderedExecutor
import fonts.FontCallback
import guard.CrashGuard
import handlers.AsyncHandlers
import identity.DeviceIds
import indexing.IndexingRequests
import inject.ValueProvider
import logging.LogWriter
import login.LoginEventLogger
import payload.ActivityType
import payload.GraphPayload
import platform.AppSettings
import platform.AttributionIds
import platform.HashUtils
import platform.SettingsFetcher
import receiver.IntentHandler
import strict.FragmentViolation
import support.Companions
import support.Requests
import tasks.TaskHolder
import ui.StatusBars
import logging.Logger

import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import prod.apptest.com.AppTestApp
import prod.apptest.com.R
import prod.apptest.com.activity.X5_Activity

/**
 * Runnable that performs one of several deferred actions, chosen by [code],
 * on the two objects it was created with.
 */
class ActionRunnable(val `object`: Any?, val any: Any?, val code: Int) : Runnable {

    // Same as the primary constructor with the two objects swapped: the string becomes [object].
    constructor(target: Any?, text: String?, code: Int) : this(text, target, code)

    /**
     * The branch is fixed when the instance is built, so one instance always repeats the same
     * action each time it is run.
     */
    override fun run() {
        when (code) {
            0 -> {
                val eventName = `object` as String
                val parameters = any as Bundle
                // Like most guarded branches below, this is skipped while CrashGuard reports the
                // class as crashing, and any Throwable is handed to CrashGuard.handle instead of
                // escaping run().
                if (!CrashGuard.isCrashing(CodelessEvents::class.java)) {
                    try {
                        val context = Sdk.getApplicationContext()
                        EventLogger(context, null).logEvent(eventName, parameters)
                    } catch (e: Throwable) {
                        CrashGuard.handle(e, CodelessEvents::class.java)
                    }
                }
            }
            1 -> {
                val scheduler = `object` as IndexingScheduler
                val indexingTask = any as TimerTask
                if (!CrashGuard.isCrashing(IndexingScheduler::class.java)) {
                    try {
                        try {
                            // A running timer is cancelled before a new one is created, so each
                            // scheduler has at most one active indexing timer.
                            val oldTimer = scheduler.timer
                            if (oldTimer != null) {
                                oldTimer.cancel()
                            }
                            // Clearing the digest means the next code 2 run always sends its tree,
                            // even when it matches the last one sent.
                            scheduler.lastDigest = null
                            val timer = Timer()

                            // The task starts at once and then repeats every 1000 ms on the
                            // timer's own thread.
                            timer.scheduleAtFixedRate(indexingTask, 0L, 1000L)

                            scheduler.timer = timer

                        } catch (e: Exception) {
                            Log.e(IndexingScheduler.TAG, "Error scheduling indexing job", e)
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handle(e, IndexingScheduler::class.java)
                    }
                }
            }
            2 -> {
                val tree = `object` as String
                val scheduler = any as IndexingScheduler
                if (!CrashGuard.isCrashing(IndexingScheduler::class.java)) {
                    try {
                        // A null digest always sends, because the test below treats null as a
                        // change. The digest is stored only through sendRequest, which receives it
                        // here.
                        val bytes = tree.toByteArray(Charsets.UTF_8)
                        val digest = HashUtils.hash("MD5", bytes)
                        // The token is null when no current token exists, and the request is built
                        // with that null.
                        val token = TokenManager.companion.getInstance().currentToken?.token
                        // only send the view tree when it changed since the last request
                        if (digest == null || digest != scheduler.lastDigest) {
                            scheduler.sendRequest(IndexingRequests.build(tree, token, Sdk.getApplicationId()), digest)
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handle(e, IndexingScheduler::class.java)
                    }
                }
            }
            3 -> {
                val callback: FontCallback = `object` as FontCallback
                callback.onFontRetrieved(any as Typeface)
            }
            4 -> {
                val activity = `object` as AppTestApp
                val webView = activity.webView
                if (webView != null) {
                    // A null adid becomes an empty string, so the event is still dispatched to the
                    // page.
                    val adid = StringUtils.defaultString((any as AdjustSessionSuccess).adid, "")
                    val formatJs = "javascript:(function() { var e = new CustomEvent('adjust-init',{detail:{ad_app_token:'%s',ad_id:'%s'}}); document.dispatchEvent(e)})()"
                    val js = String.format(formatJs, AppTestApp.adjustAppToken, adid)
                    webView.loadUrl(js)
                }
            }
            5 -> {
                val activity = `object` as AppTestApp
                val webView = activity.webView
                if (webView != null) {
                    // Same script as code 4, but the adid is taken from an attribution result
                    // rather than a session result.
                    val adid = StringUtils.defaultString((any as AdjustAttribution).adid, "")
                    val formatJs = "javascript:(function() { var e = new CustomEvent('adjust-init',{detail:{ad_app_token:'%s',ad_id:'%s'}}); document.dispatchEvent(e)})()"
                    val js = String.format(formatJs, AppTestApp.adjustAppToken, adid)
                    webView.loadUrl(js)
                }
            }
            6 -> {
                val webActivity = `object` as WebActivity
                // Asks the media scanner to index the saved file before reporting success.
                webActivity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(any as File)))
                ToastUtils.show(webActivity.resources.getText(R.string.save_success))
            }
            7 -> {
                // saves an image given as URL or as base64 data into DCIM/Camera
                val webActivity = any as WebActivity
                val b64Info = `object` as String
                if (URLUtil.isValidUrl(b64Info)) {
                    webActivity.url2bitmap(b64Info)
                } else {
                    // For a data URL such as "data:image/png;base64,XYZ" the part after the first
                    // comma, "XYZ", is decoded. Without a comma indexOf returns -1, and
                    // substring(0) keeps the whole string.
                    val commaPos: Int = b64Info.indexOf(",")
                    val base64: String = b64Info.substring(commaPos + 1)
                    val sdStatus = Environment.getExternalStorageDirectory().toString()
                    val path = sdStatus + File.separator + Environment.DIRECTORY_DCIM +
                            File.separator + "Camera" + File.separator
                    // The name is the current time in milliseconds, so two saves in the same
                    // millisecond target the same file.
                    val fileName = System.currentTimeMillis().toString() + ".png"
                    val file = File(path, fileName)
                    val filename = file.toString()

                    try {
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // the catch below turns into the failure report.
                        val decoded: ByteArray = Base64.decode(base64, Base64.DEFAULT)
                        for (i: Int in decoded.indices) {
                            if (decoded[i] <= 0) {
                                decoded[i] = (decoded[i] + 256).toByte()
                            }
                        }
                        // use closes the stream even when write or flush throws, and the exception
                        // still reaches the catch.
                        FileOutputStream(filename).use { fos ->
                            fos.write(decoded)
                            fos.flush()

                            val mediaScanIntent: Intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            mediaScanIntent.setData(Uri.fromFile(file))
                            // The success broadcast and toast run on the UI thread as code 8,
                            // after the bytes are written and flushed.
                            webActivity.runOnUiThread(ActionRunnable(webActivity, mediaScanIntent, 8))
                        }
                    } catch (e: Exception) {
                        Logger.e("save base64 image failed", e)
                        // A bad base64 or a failed write is reported on the UI thread through DelayedAction code
                        // 5.
                        webActivity.runOnUiThread(DelayedAction(webActivity, 5))
                    }
                }
            }
            8 -> {
                val webActivity = `object` as WebActivity
                webActivity.sendBroadcast(any as Intent)
                ToastUtils.show(webActivity.resources.getText(R.string.save_success))
            }
            9 -> {
                val bridge = any as StatusBarBridge
                // parseColor throws IllegalArgumentException for strings it cannot parse, and
                // nothing here catches it.
                val parseColor = Color.parseColor(`object` as String)
                // true when the colour is light
                val light = ((Color.blue(parseColor) * 15
                        + (Color.green(parseColor) * 75 + Color.red(parseColor) * 38)) shr 7) > 225
                val window = bridge.activity.window
                // fullscreen windows keep their status bar untouched
                if ((window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) <= 0) {
                    // statusBarColor only shows when the window is not translucent-status
                    // and draws system bar backgrounds.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = parseColor
                    val view: View? = window.findViewById(android.R.id.content)
                    if (view != null) {
                        view.foreground = null
                    }
                    // The weighted sum uses weights 15, 75 and 38, which add up to 128, so
                    // shifting right by 7 gives a brightness from 0 to 255. White gives 128 × 255
                    // = 32640, and 32640 shr 7 = 255, which is above 225, so light is true.
                    StatusBars.impl.setLightStatusBar(window, light)
                }
            }
            10 -> {
                val activity = `object` as X5_Activity
                val latch = any as CountDownLatch
                // Clears the retry flag and both stored URLs before install data is fetched, and
                // the pending action runs after that fetch call returns.
                activity.retryDialogShown = false
                val app = AppTestApp.instance
                app.saveLastUrl("", false)
                activity.cachedUrl = ""
                activity.fetchInstallData(latch)
                activity.pendingAction.execute()
            }
            11 -> {
                val activity = `object` as X5_Activity
                val view = activity.webView
                // The install data goes through jsonLiteral, so JSON objects, arrays, numbers and
                // booleans appear as themselves in detail, and any other text appears as a quoted
                // string.
                val js = String.format("javascript:(function() { var e = new CustomEvent('openinstall-init',{detail:%s}); document.dispatchEvent(e)})()", jsonLiteral((any as AppData).data))
                view.loadUrl(js)
            }
            12 -> {
                val provider = `object` as DeferredProvider
                val delegate = any as ValueProvider
                // The check runs before the lock is taken, so only a delegate set earlier makes
                // the call fail with IllegalStateException.
                if (provider.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // handler stays null when no handler was waiting, and then nobody is told.
                val handler: DeferredHandler?
                synchronized(provider) {
                    // The pending handler is taken and cleared together with setting the delegate,
                    // under the same lock, then told of the provider outside it.
                    handler = provider.pendingHandler
                    provider.pendingHandler = null
                    provider.delegate = delegate
                }
                // Calling the handler outside the synchronized block keeps its work from running
                // while the provider's lock is held.
                handler?.handle(delegate)
            }
            13 -> addProvider()
            14 -> {
                val factory = `object` as PriorityThreadFactory
                // The priority and StrictMode policy apply to the thread running this branch,
                // which must be the thread the wrapped runnable will use, and both are set before
                // it runs.
                android.os.Process.setThreadPriority(factory.priority)
                val threadPolicy = factory.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                (any as Runnable).run()
            }
            15 -> {
                val callable = `object` as Callable<*>
                val holder = any as TaskHolder
                try {
                    // Whatever call() returns, including null, becomes the task's result, and any
                    // Exception becomes its failure. Errors are not caught.
                    val result = callable.call()
                    (holder.task as TaskResult).setResult(result)
                } catch (e: Exception) {
                    (holder.task as TaskResult).setException(e)
                }
            }
            16 -> {
                val loginLogger = `object` as LoginEventLogger
                val bundle = any as Bundle
                if (!CrashGuard.isCrashing(LoginEventLogger::class.java)) {
                    try {
                        // Logs a heartbeat event with the given bundle through the login logger's
                        // events logger.
                        loginLogger.eventsLogger.logImplicitly("fb_mobile_login_heartbeat", bundle)
                    } catch (e: Throwable) {
                        CrashGuard.handle(e, LoginEventLogger::class.java)
                    }
                }
            }
            17 -> {
                val appId = `object` as String
                val button = any as LoginButton
                // The settings query runs on the current thread, and only the tooltip update is
                // moved to the button's activity UI thread as code 18.
                val settings = SettingsFetcher.query(appId, false)
                button.activity.runOnUiThread(ActionRunnable(button, settings, 18))
            }
            18 -> {
                val button = `object` as LoginButton
                if (!CrashGuard.isCrashing(button)) {
                    // A null settings value, from a query that returned nothing, leaves the button
                    // unchanged.
                    val settings = any as AppSettings?
                    if (settings != null) {
                        try {
                            // The tooltip is shown only when the settings enable it and the button
                            // is currently visible.
                            if (settings.tooltipEnabled && button.visibility == View.VISIBLE) {
                                button.displayToolTip(settings.tooltipText)
                            }
                        } catch (e: Throwable) {
                            CrashGuard.handle(e, button)
                        }
                    }
                }
            }
            19 -> {
                val violation = any as FragmentViolation
                // The violation is logged with the fragment name in object and then rethrown,
                // which ends the current thread's run with that exception.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (`object` as String?), violation)
                throw violation
            }
            20 -> (`object` as IntentHandler).handle(any as Intent)
            21 -> {
                @Suppress("UNCHECKED_CAST")
                val taskSource = any as TaskCompletionSource<Any?>
                val messaging = `object` as FirebaseMessaging
                try {
                    // Completes the task with the blocking token result, or fails it with the
                    // thrown Exception.
                    taskSource.setResult(messaging.blockingGetToken())
                } catch (e: Exception) {
                    taskSource.setException(e)
                }
            }
            22 -> {
                @Suppress("UNCHECKED_CAST")
                val taskSource = any as TaskCompletionSource<Any?>
                val source = `object` as m_2
                try {
                    // Completes the task with whatever a() returns, or fails it with the thrown
                    // Exception.
                    taskSource.setResult(source.a())
                } catch (e: Exception) {
                    taskSource.setException(e)
                }
            }
            23 -> {
                val runnable = any as Runnable
                val executor = `object` as OrderedExecutor
                try {
                    // finally makes the executor move to its next task even when this runnable
                    // throws.
                    runnable.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            24 -> {
                val mContext: Context = any as Context
                // On API 28 and newer the handler comes from AsyncHandlers, otherwise it is a
                // plain main-looper handler.
                val handler: Handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    AsyncHandlers.create(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // Math.max(1000, 1) is 1000, so the random part is 0 to 999 and the total delay is
                // 5000 to 5999 ms.
                val randomDelayMs = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(ContextTask(mContext, 1), (randomDelayMs + 5000).toLong())
            }
            // Passing false to jobFinished marks the job as done without asking for a reschedule.
            25 -> {
                (`object` as JobInfoSchedulerService).jobFinished(any as JobParameters, false)
            }
            26 -> {
                // reports the app install once per application id
                val context = any as Context
                val pkg = `object` as String
                // The report is sent at most once per value of pkg. For pkg "123" the ping key is
                // "123ping" and the post goes to "123/activities".
                if (!CrashGuard.isCrashing(Sdk.INSTANCE)) {
                    try {
                        val identifiers = AttributionIds.get(context)
                        val sharedPrefs = context
                            .getSharedPreferences(
                                "com.facebook.sdk.attributionTracking",
                                Context.MODE_PRIVATE)
                        val pingKey = pkg + "ping"
                        // A stored value of 0 means no successful report yet, and 0 is also the
                        // default when the key is missing.
                        val lastPing = sharedPrefs.getLong(pingKey, 0L)
                        val postParameters = try {
                            GraphPayload.build(
                                ActivityType.MOBILE_INSTALL_EVENT,
                                identifiers, DeviceIds.getAnonymousId(context), Sdk.isEventUsageLimited(context), context)
                        } catch (e: JSONException) {
                            // A payload build failure is rethrown as SdkException, which the catch
                            // for Exception below then drops.
                            throw SdkException("An error occurred while publishing install.", e)
                        }
                        // install_referrer is added only when a referrer is available.
                        val installReferrer = Companions.getInstallReferrer()
                        if (installReferrer != null) {
                            postParameters.put("install_referrer", installReferrer)
                        }
                        val publishUrl = String.format("%s/activities", pkg)
                        val request = Requests.newPostRequest(null, publishUrl, postParameters, null)
                        // Because of short-circuiting, the request is executed only when no
                        // earlier ping was stored. The time is saved only when the response has no
                        // error, so a failed report is tried again on a later run.
                        if (lastPing == 0L && request.executeAndWait().error == null) {
                            val ed = sharedPrefs.edit()
                            ed.putLong(pingKey, System.currentTimeMillis())
                            ed.apply()
                            LogWriter.log(LogBehavior.APP_EVENTS, "w0.w", "MOBILE_APP_INSTALL has been logged")
                        }
                    } catch (e: Exception) {
                        // a failed install report is ignored
                    } catch (e: Throwable) {
                        CrashGuard.handle(e, Sdk.INSTANCE)
                    }
                }
            }
            27 -> {
                @Suppress("UNCHECKED_CAST")
                val callbacks = `object` as ArrayList<Pair<*, *>>
                val requests = any as RequestBatch
                // Each batch callback receives the response paired with it, in list order, before
                // any token refresh is applied.
                for (pair in callbacks) {
                    val first = pair.first as BatchCallback
                    first.onCompleted(pair.second as ApiResponse)
                }
                // Each refresh completion queued on the batch is applied in turn, and its
                // manager's refreshing flag is always reset afterwards.
                @Suppress("UNCHECKED_CAST")
                for (completion in requests.callbacks as ArrayList<RefreshCompletion>) {
                    val accessToken = completion.token
                    val refreshResult = completion.refreshResult
                    val permissionsCallSucceeded = completion.permissionsCallSucceeded
                    val permissions = completion.permissions
                    val declinedPermissions = completion.declinedPermissions
                    val expiredPermissions = completion.expiredPermissions
                    val manager = completion.manager
                    val newToken = refreshResult.accessToken
                    val expiresAt = refreshResult.expiresAt
                    val dataAccessExpirationTime = refreshResult.dataAccessExpirationTime
                    val graphDomain = refreshResult.graphDomain
                    try {
                        val companion = TokenManager.companion
                        // Nothing is updated when no current token exists.
                        if (companion.getInstance().currentToken != null) {
                            val currentAccessToken = companion.getInstance().currentToken
                            // refresh only while the same user is logged in and something changed
                            if (currentAccessToken?.userId == accessToken.userId &&
                                (permissionsCallSucceeded.get() || newToken != null || expiresAt != 0)) {
                                var expires = accessToken.expires
                                // expiresAt is an absolute expiry in seconds and expiresIn a lifetime
                                // in seconds from now. expiresIn = 3600 means one hour after this call.
                                if (refreshResult.expiresAt != 0) {
                                    // expiresAt is multiplied by 1000 because Date takes
                                    // milliseconds. expiresAt takes priority over expiresIn, and
                                    // if both are 0 the old expiry is kept.
                                    expires = Date(refreshResult.expiresAt * 1000L)
                                } else if (refreshResult.expiresIn != 0) {
                                    val time = Date().time
                                    expires = Date(refreshResult.expiresIn * 1000L + time)
                                }
                                // User, application and source come from the old token. The token
                                // string and graph domain fall back to the old values when the
                                // refresh gives none. The three permission sets are replaced only
                                // when the permissions call succeeded, and the refresh time is set
                                // to now.
                                val newAccessToken = AuthToken(
                                    newToken ?: accessToken.token,
                                    accessToken.applicationId,
                                    accessToken.userId,
                                    if (permissionsCallSucceeded.get()) permissions else accessToken.permissions,
                                    if (permissionsCallSucceeded.get()) declinedPermissions else accessToken.declinedPermissions,
                                    if (permissionsCallSucceeded.get()) expiredPermissions else accessToken.expiredPermissions,
                                    accessToken.source,
                                    expires,
                                    Date(),
                                    if (dataAccessExpirationTime != null) Date(dataAccessExpirationTime * 1000L) else accessToken.dataAccessExpirationTime,
                                    graphDomain ?: accessToken.graphDomain
                                )
                                // The second argument is true, passed along with the new token to
                                // setCurrentToken.
                                companion.getInstance().setCurrentToken(newAccessToken, true)
                            }
                        }
                    } finally {
                        // Runs on every path, including when the token is left unchanged or
                        // setCurrentToken throws.
                        manager.refreshing.set(false)
                    }
                }
            }
            28 -> enqueueEvent()
            else -> {
                // This is the branch reached by every code not matched above.
                val accessTokenAppId = `object` as TokenAppPair
                val appEvents = any as EventBatch
                if (!CrashGuard.isCrashing(EventQueue::class.java)) {
                    try {
                        // Persists the whole batch for this token and application pair through
                        // EventStore.
                        EventStore.persist(accessTokenAppId, appEvents)
                    } catch (e: Throwable) {
                        CrashGuard.handle(e, EventQueue::class.java)
                    }
                }
            }
        }
    }

    /**
     * Turns text into a JavaScript literal for the dispatched event. For example, "{\"a\":1}"
     * stays as is, plain abc becomes "abc" in quotes, and null input becomes null, because the
     * empty string makes nextValue throw and the catch returns data.
     */
    private fun jsonLiteral(data: String?): String {
        // If parsing fails, the raw text is used and will be quoted below.
        val value: Any? = try {
            JSONTokener(data ?: "").nextValue()
        } catch (e: JSONException) {
            data
        }
        // The JSON text "null" parses to JSONObject.NULL and, like a null value, is written as the
        // bare word null.
        val literal = when (value) {
            is JSONObject, is JSONArray, is Number, is Boolean -> value.toString()
            JSONObject.NULL, null -> "null"
            else -> JSONObject.quote(value.toString())
        }
        return literal.replace("%", "\\u0025")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
    }

    /**
     * Adds one provider's value to a lazily filled set, holding the set's lock for both the check
     * and the add.
     */
    private fun addProvider() {
        val valueSet = `object` as LazyValueSet
        val provider = any as ValueProvider
        synchronized(valueSet) {
            val values = valueSet.values
            // Before values exist, the provider itself is queued and get() is not called.
            if (values == null) {
                valueSet.pendingProviders.add(provider)
            } else {
                // Once values exist, get() runs immediately under the lock.
                values.add(provider.get())
            }
        }
    }

    /**
     * Adds one event to its token and application batch, then either flushes or makes sure a
     * delayed flush is pending.
     */
    private fun enqueueEvent() {
        val accessTokenAppId = `object` as TokenAppPair
        val appEvent = any as LoggedEvent
        if (!CrashGuard.isCrashing(EventQueue::class.java)) {
            try {
                val events = EventQueue.events
                synchronized(events) {
                    // If no batch exists for the pair, the event is dropped.
                    val batch = events.getBatch(accessTokenAppId)
                    if (batch != null) {
                        batch.add(appEvent)
                    }
                }
                // more than 100 pending events are flushed at once, otherwise a flush is scheduled in 15 s
                if (Companions.getFlushBehavior() != 2 && EventQueue.events.eventCount() > 100) {
                    EventQueue.flush(FlushReason.EVENT_THRESHOLD)
                } else if (EventQueue.scheduledFlush == null) {
                    // A flush is scheduled only when none is pending, so repeated events within 15
                    // s share one scheduled flush.
                    EventQueue.scheduledFlush = EventQueue.executor.schedule(EventQueue.flushTask, 15L, TimeUnit.SECONDS)
                }
            } catch (e: Throwable) {
                CrashGuard.handle(e, EventQueue::class.java)
            }
        }
    }
}
