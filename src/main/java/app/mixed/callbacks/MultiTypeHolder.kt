/*
 * Defines a single class whose role is fixed at construction by an integer tag and two untyped
 * slots. Depending on how it was built, it serves as an HTTP call adapter, response converter or
 * callback relay, a task completion listener or continuation, an install-referrer listener, a
 * dialog or cancel listener, an activity starter, a measurement trigger-failure handler, a
 * gradient color/position pair or a bounds pair. Every method reads its collaborators back out of
 * the two slots by casting them, so the constructor used must match the methods later called, or a
 * ClassCastException follows. Only onComplete, then and toString branch on the tag; every other
 * method trusts the slot types directly. The tag-22 holder wraps a tag-15 fragment holder, and
 * startActivityForResult reaches through both.
 */
package app.mixed.callbacks

import android.animation.Animator
import android.app.Activity
import android.app.Application
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.animation.Animation
import android.widget.EditText

import androidx.fragment.app.Y_2

import appcore.AppInstance

import appevents.AppEventsState

import auth.PhoneFactorInfo
import auth.TotpFactorInfo

import authinternal.AuthError
import authinternal.AuthUser
import authinternal.RecaptchaFactory
import authinternal.UserInfo
import authinternal.UserMetadata

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzac
import com.google.android.gms.internal.firebase_auth_api.zzacl
import com.google.android.gms.internal.firebase_auth_api.zzafm
import com.google.android.gms.internal.firebase_auth_api.zzafn
import com.google.android.gms.internal.firebase_auth_api.zzaft
import com.google.android.gms.internal.firebase_auth_api.zzah
import com.google.android.gms.internal.firebase_auth_api.zzxy
import com.google.android.gms.internal.measurement.zzdp
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.internal.GenericIdpActivity
import com.google.firebase.auth.internal.RecaptchaActivity

import compat.FailureRunnable
import compat.RecaptchaHandler
import compat.TypefaceResult

import content.ActivityLauncher

import crashshield.CrashShield

import dialog.DialogCompleteListener

import emoji.EmojiEditableFactory
import emoji.EmojiTextWatcher

import fonts.FontCallback

import graphics.Insets

import http.Call
import http.CallAdapter
import http.Callback
import http.Converter
import http.ExecutorCallbackCall
import http.HttpCall
import http.Response
import http.Utils

import java.lang.reflect.Type
import java.util.Objects
import java.util.concurrent.Executor

import json.JsonDocumentException
import json.JsonEngine
import json.TypeAdapter

import jsonreader.JsonTokenReader

import logging.TaggedLogger

import login.ActivityStarter
import login.LoginRequest
import login.WebLoginHandler
import login.WebViewLoginHandler

import measurement.DelayedTask
import measurement.EventInterceptor
import measurement.Logger
import measurement.MeasurementFlags
import measurement.MeasurementHost
import measurement.MeasurementSession
import measurement.MeasurementWorker
import measurement.TriggerUri

import net.BomAwareReader
import net.RawResponse
import net.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import referrer.ReferrerCallback

import rpc.MessengerCompat
import rpc.RpcClient
import rpc.RpcContinuations
import rpc.RpcExecutors

import runnables.DispatchRunnable

import sdk.SdkException
import sdk.SdkSettings

import signal.CancelListener

import org.apache.commons.lang3.StringEscapeUtils
import org.apache.commons.lang3.StringUtils

import webview.TaskSuccessListener

// Shared holder: the meaning of the two slots depends on the tag passed at construction.
class MultiTypeHolder(@JvmField val tag: Int) :
    OnCompleteListener<Any?>, Continuation<Any?, Any?>, InstallReferrerStateListener, CallAdapter, Callback, Converter,
    ActivityStarter, DialogCompleteListener, EventInterceptor, CancelListener {

    /**
     * First collaborator; its type depends on the tag and constructor, for example a Type,
     * Animator, JsonEngine, Callback, Task or IntArray.
     */
    @JvmField
    var slotA: Any? = null

    /**
     * Second collaborator, read by the same methods as slotA; it may hold an Executor, Activity,
     * TypeAdapter, Handler, FloatArray and so on, or null in several constructors.
     */
    @JvmField
    var slotB: Any? = null

    /**
     * Wraps the call so its callbacks are delivered through the stored executor; when no executor
     * was stored, the raw call is returned unchanged and its callbacks run wherever the call
     * completes.
     */
    override fun adapt(call: HttpCall): Any {
        val executor = slotB as Executor?
        return if (executor != null) ExecutorCallbackCall(executor, call) else call
    }

    override fun getActivityContext(): Activity? {
        return slotB as Activity?
    }

    /**
     * Reports the response type that this adapter was built with; it is null if slotA was never
     * set.
     */
    override fun responseType(): Type? {
        return slotA as Type?
    }

    /**
     * Re-posts the response onto the callback executor of the ExecutorCallbackCall held in slotB,
     * so the user callback does not run on the network thread.
     */
    override fun onResponse(call: Call, response: Response) {
        (slotB as ExecutorCallbackCall).callbackExecutor.execute(DispatchRunnable(this, response, 10, false))
    }

    /**
     * Ends the animator at once, so its end state is applied before the cancellation is logged;
     * slotB only feeds the verbose log message and may be null.
     */
    override fun onCancel() {
        (slotA as Animator).end()
        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
            Log.v("FragmentManager", "Animator from operation " + (slotB as Y_2?) + " has been canceled.")
        }
    }

    /**
     * Passes the dialog outcome, which is a result bundle or an error, to the web-view login
     * handler together with the request it was started for.
     */
    override fun onDialogComplete(bundle: Bundle?, error: SdkException?) {
        val handler: WebLoginHandler = slotA as WebViewLoginHandler
        val request = slotB as LoginRequest
        handler.onComplete(request, bundle, error)
    }

    /**
     * The failure counterpart of onResponse: the throwable is handed to the same executor, wrapped
     * in a runnable with a different code.
     */
    override fun onFailure(call: Call, t: Throwable) {
        (slotB as ExecutorCallbackCall).callbackExecutor.execute(DispatchRunnable(this, t, 11, false))
    }

    /**
     * Parses a response body with the stored TypeAdapter and rejects bodies that contain data
     * after the first complete value. The body is closed in all cases, including when parsing
     * throws.
     */
    override fun convert(value: Any?): Any? {
        val body = value as ResponseBody
        // The reader is cached on the body, so a second conversion of the same body reuses it
        // instead of opening a new BOM-aware reader over the source.
        var reader = body.reader
        if (reader == null) {
            reader = BomAwareReader(body.source(), body.charset())
            body.reader = reader
        }
        val engine = slotA as JsonEngine
        val jsonReader = JsonTokenReader(reader)
        // An engine strictness of 0 means the engine does not set one; 2 is then used as the
        // default. For example, an engine with strictness 0 parses with 2, and an engine with
        // strictness 1 keeps 1.
        var strictness = engine.strictness
        if (strictness == 0) {
            strictness = 2
        }
        if (strictness == 0) {
            throw NullPointerException()
        }
        jsonReader.strictness = strictness
        val result: Any?
        try {
            // peek() after read() checks for leftover tokens. A body such as "{}{}" reads one
            // object and then throws JsonDocumentException.
            result = (slotB as TypeAdapter).read(jsonReader)
            // 10 is the end-of-document token
            if (jsonReader.peek() != 10) {
                throw JsonDocumentException("JSON document was not fully consumed.")
            }
        } finally {
            body.close()
        }
        return result
    }

    /**
     * Reports a failure to the Callback in slotA for the HttpCall in slotB. Throwables raised by
     * the callback go to Utils.throwIfFatal and are then printed instead of being rethrown here.
     */
    fun callFailure(e: Throwable) {
        try {
            (slotA as Callback).onFailure(slotB as HttpCall, e)
        } catch (t: Throwable) {
            Utils.throwIfFatal(t)
            t.printStackTrace()
        }
    }

    /**
     * Forwards an intercepted measurement event across the binder interface held in slotA. A
     * RemoteException is only logged as a warning, and only when the dynamite service in slotB
     * already has a host.
     */
    fun interceptEvent(origin: String?, name: String?, params: Bundle?, timestamp: Long) {
        try {
            (slotA as zzdp).zza(origin, name, params, timestamp)
        } catch (e: RemoteException) {
            val host = (slotB as AppMeasurementDynamiteService).a
            if (host != null) {
                val logger = host.logger
                // The host's logger is initialized before use, because the service may not yet
                // have set it up.
                MeasurementHost.ensureInitialized(logger)
                logger.warning.report("Event interceptor threw exception", e)
            }
        }
    }

    /**
     * Handles a failed asynchronous trigger-URI registration for the session in slotB and the
     * trigger in slotA. It classifies the throwable and then retries immediately, retries later
     * with exponential back-off, or drops the URI.
     */
    fun onTriggerRegistrationFailure(e: Throwable) {
        val session = slotB as MeasurementSession
        // Both the busy flag and the queue belong to the worker thread, so the method must run
        // there; clearing registeringTrigger lets the next registration start.
        session.checkOnWorkerThread()
        session.registeringTrigger = false
        val host = session.host as MeasurementHost
        // With retry handling switched off, the failed trigger is not re-queued, and registration
        // simply moves on to the next pending URI.
        if (!host.config.isEnabled(null, MeasurementFlags.TRIGGER_RETRY)) {
            session.registerNextTrigger()
            session.logger().error.report("registerTriggerAsync failed with throwable", e)
            return
        }
        // 1 = retriable, 2 = drop the URI, 3 = retry later with back-off
        val errorType: Int
        if (host.config.isEnabled(null, MeasurementFlags.TRIGGER_ERROR_CLASSIFICATION)) {
            val message = e.message
            // The background-restriction flag is reset on every classified failure, and set again
            // only when a retriable message mentions "Background".
            session.backgroundRestricted = false
            if (message != null) {
                // IllegalStateException, a "garbage collected" message or a
                // ServiceUnavailableException are treated as retriable. A SecurityException is
                // given back-off unless its message ends with READ_DEVICE_CONFIG. Every other
                // throwable, and any throwable with a null message, is dropped.
                if (e is IllegalStateException || message.contains("garbage collected")
                    || e.javaClass.simpleName == "ServiceUnavailableException"
                ) {
                    if (message.contains("Background")) {
                        session.backgroundRestricted = true
                    }
                    errorType = 1
                } else if (e is SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                    errorType = 3
                } else {
                    errorType = 2
                }
            } else {
                errorType = 2
            }
        } else {
            errorType = 2
        }
        // Shifts the type to a zero-based kind: type 1 gives kind 0, type 3 gives kind 2 (drop),
        // and type 2 gives kind 1 (back-off). Note that the kind order differs from the type
        // order.
        val kind = errorType - 1
        val trigger = slotA as TriggerUri
        if (kind != 0) {
            if (kind != 1) {
                // The drop path records the trigger's source with its timestamp in the stored
                // source map, so the same URI is treated as handled. It also resets the back-off
                // and moves on to the next trigger.
                if (kind == 2) {
                    val logger = session.logger()
                    val appId = Logger.wrap(host.identity().getAppId())
                    logger.error.reportPair("registerTriggerAsync failed. Dropping URI. App ID, Throwable", appId, e)
                    val array = session.store().getTriggerUriSources()
                    array.put(trigger.source, trigger.timestamp)
                    session.store().setTriggerUriSources(array)
                    session.retryDelaySeconds = 1
                    session.registerNextTrigger()
                }
                return
            }
            // The back-off path re-queues the trigger first, so it is retried whether or not a
            // delay is scheduled.
            session.pendingTriggers().add(trigger)
            // The delay doubles after each scheduled retry: 1, 2, 4, 8, 16, 32 seconds. When the
            // next failure finds 64, the delay is reset to 1 and no retry is scheduled, so the
            // queued trigger waits for the next normal pass.
            if (session.retryDelaySeconds > 32) {
                session.retryDelaySeconds = 1
                val logger = session.logger()
                val appId = Logger.wrap(host.identity().getAppId())
                val error = Logger.wrap(e.toString())
                logger.warning.reportPair("registerTriggerAsync failed. May try later. App ID, throwable", appId, error)
                return
            }
            val logger = session.logger()
            val appId = Logger.wrap(host.identity().getAppId())
            val delay = Logger.wrap(session.retryDelaySeconds.toString())
            val error = Logger.wrap(e.toString())
            logger.warning.reportTriple("registerTriggerAsync failed. App ID, delay in seconds, throwable", appId, delay, error)
            val delaySeconds = session.retryDelaySeconds
            // A single DelayedTask is created lazily and reused; scheduling it again replaces the
            // earlier wait with the new delay in milliseconds.
            if (session.retryTask == null) {
                session.retryTask = DelayedTask(session, host, 0)
            }
            session.retryTask.schedule((delaySeconds * 1000).toLong())
            session.retryDelaySeconds = session.retryDelaySeconds shl 1
            return
        }
        // A retriable failure re-queues the trigger with the delay reset to 1, but schedules
        // nothing and does not start the next registration.
        val logger = session.logger()
        val appId = Logger.wrap(host.identity().getAppId())
        val error = Logger.wrap(e.toString())
        logger.warning.reportPair("registerTriggerAsync failed with retriable error. Will try later. App ID, throwable", appId, error)
        session.retryDelaySeconds = 1
        session.pendingTriggers().add(trigger)
    }

    /**
     * Turns a raw HTTP response into a parsed Response for the call in slotB, then delivers it to
     * the Callback in slotA.
     */
    fun onRawResponse(rawResponse: RawResponse) {
        val call = slotB as HttpCall
        val response: Response
        try {
            // A parse failure goes to callFailure, so the callback gets onFailure instead of
            // onResponse, and never both.
            response = call.parseResponse(rawResponse)
        } catch (t: Throwable) {
            Utils.throwIfFatal(t)
            callFailure(t)
            return
        }
        // An exception thrown by the user's onResponse is contained here, so it cannot turn into a
        // second, failure notification.
        try {
            (slotA as Callback).onResponse(call, response)
        } catch (t: Throwable) {
            Utils.throwIfFatal(t)
            t.printStackTrace()
        }
    }

    /**
     * Posts the outcome of a font load to the handler in slotB. A result code of 0 delivers the
     * typeface; any other code is passed as-is to the failure runnable.
     */
    fun onTypefaceResult(typefaceResult: TypefaceResult) {
        val code = typefaceResult.result
        val handler = slotB as Handler
        val callback = slotA as FontCallback
        if (code == 0) {
            handler.post(DispatchRunnable(callback, typefaceResult.typeface, 6))
        } else {
            handler.post(FailureRunnable(callback, code, 0))
        }
    }

    /**
     * Rebuilds a persisted auth user from its JSON form. It returns null when there are no
     * provider entries or when any listed parse exception occurs; these exceptions are logged with
     * Log.wtf under the tag of the logger in slotB.
     */
    fun parseUser(json: JSONObject): AuthUser? {
        val error: Exception = try {
            // These four keys are read with getString/getBoolean/getJSONArray, so a missing key
            // throws JSONException and the whole parse returns null.
            val cachedTokenState = json.getString("cachedTokenState")
            val applicationName = json.getString("applicationName")
            val anonymous = json.getBoolean("anonymous")
            var version = "2"
            val storedVersion = json.getString("version")
            if (storedVersion != null) {
                version = storedVersion
            }
            val userInfos = json.getJSONArray("userInfos")
            val length = userInfos.length()
            // A user with an empty userInfos array is not restored; null is returned without
            // logging.
            if (length == 0) {
                return null
            }
            val list = ArrayList<Any?>(length)
            for (i in 0 until length) {
                list.add(UserInfo.fromJson(userInfos.getString(i)))
            }
            // The app is looked up by the stored application name, so the named app instance must
            // be available when this runs.
            val app = AppInstance.getInstance(applicationName)
            val user = AuthUser(app, list)
            // The token state is restored only when the stored string is non-empty;
            // Preconditions.checkNotNull throws if it cannot be parsed.
            if (!TextUtils.isEmpty(cachedTokenState)) {
                val tokenState = zzafm.zzb(cachedTokenState)
                Preconditions.checkNotNull(tokenState)
                user.token = tokenState
            }
            // Only the non-anonymous case is written here; for an anonymous user the value set by
            // the AuthUser constructor is kept.
            if (!anonymous) {
                user.anonymous = false
            }
            user.version = version
            if (json.has("userMetadata")) {
                val metadata = UserMetadata.fromJson(json.getJSONObject("userMetadata"))
                if (metadata != null) {
                    user.metadata = metadata
                }
            }
            // Each factor entry is a JSON string. factorIdKey "phone" or "totp" picks the parser,
            // and any other id adds a null entry, so the list keeps the same length and order as
            // the stored array.
            if (json.has("userMultiFactorInfo")) {
                val factors = json.getJSONArray("userMultiFactorInfo")
                if (factors != null) {
                    val factorList = ArrayList<Any?>()
                    for (i in 0 until factors.length()) {
                        val factorString = factors.getString(i)
                        val factorJson = JSONObject(factorString)
                        val factorId = factorJson.optString("factorIdKey")
                        factorList.add(
                            if ("phone" == factorId) PhoneFactorInfo.fromJson(factorJson)
                            else if (Objects.equals(factorId, "totp")) TotpFactorInfo.fromJson(factorJson) else null
                        )
                    }
                    user.setMultiFactorInfo(factorList)
                }
            }
            // Passkeys are restored only when the key is present; both return paths give the same
            // user.
            if (json.has("passkeyInfo")) {
                val passkeys = json.getJSONArray("passkeyInfo")
                if (passkeys != null) {
                    val passkeyList = ArrayList<Any?>()
                    for (i in 0 until passkeys.length()) {
                        val passkeyString = passkeys.getString(i)
                        passkeyList.add(zzaft.zza(JSONObject(passkeyString)))
                    }
                    user.passkeys = passkeyList
                    return user
                }
            }
            return user
        } catch (e: JSONException) {
            e
        } catch (e: ArrayIndexOutOfBoundsException) {
            e
        } catch (e: IllegalArgumentException) {
            e
        } catch (e: zzxy) {
            e
        }
        // Reached only through one of the caught exception types; other runtime exceptions
        // propagate to the caller.
        Log.wtf((slotB as TaggedLogger).tag, error)
        return null
    }

    /**
     * The completion behavior depends on the tag. Tag 0 unregisters a pending completion source,
     * tags 5 and 6 push a token into a web view, tag 11 opens a sign-in link from
     * GenericIdpActivity, and every other tag opens one from RecaptchaActivity.
     */
    override fun onComplete(task: Task<Any?>) {
        when (tag) {
            0 -> {
                val owner = slotA as PendingTasks
                val source = slotB as TaskCompletionSource<*>?
                synchronized(owner.lock) {
                    owner.sources.remove(source)
                }
                return
            }
            5 -> {
                val tokenTask = slotA as Task<*>
                val token = if (tokenTask.isSuccessful) (tokenTask.result as GetTokenResult).token
                    else "Failure: " + StringEscapeUtils.escapeEcmaScript(tokenTask.exception.toString())
                val activity = (slotB as TaskSuccessListener).host
                // The token or failure text is injected as a single-quoted argument to the page's
                // callback. The failure text goes through escapeEcmaScript, so quotes in an
                // exception message cannot end the string literal early.
                activity.webView.loadUrl(StringUtils.join("javascript:window.", activity.loginCallback, "('", token, "')"))
                return
            }
            6 -> {
                val tokenTask = slotA as Task<*>
                val token = if (tokenTask.isSuccessful) (tokenTask.result as GetTokenResult).token
                    else "Failure: " + StringEscapeUtils.escapeEcmaScript(tokenTask.exception.toString())
                val activity = (slotB as TaskSuccessListener).host
                activity.webView.loadUrl(StringUtils.join("javascript:window.", activity.loginCallback, "('", token, "')"))
                return
            }
            11 -> {
                val intent = Intent("android.intent.action.VIEW")
                val activity = slotA as GenericIdpActivity
                // This checks whether any activity can handle a VIEW intent at all; if none can,
                // no link is opened and the failure path below runs.
                val info = activity.packageManager.resolveActivity(intent, 0)
                val applicationId = slotB as String?
                if (info != null) {
                    // When some app offers a custom-tabs service, the link opens in a custom tab;
                    // otherwise it opens in a plain browser activity.
                    val list = activity.packageManager
                        .queryIntentServices(Intent("android.support.customtabs.action.CustomTabsService"), 0)
                    if (list != null && !list.isEmpty()) {
                        val tabIntent = Intent("android.intent.action.VIEW")
                        // The session extra is always absent on a freshly created intent, so the
                        // null session binder is always added.
                        if (!tabIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                            val bundle = Bundle()
                            bundle.putBinder("android.support.customtabs.extra.SESSION", null)
                            tabIntent.putExtras(bundle)
                        }
                        tabIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                        tabIntent.putExtras(Bundle())
                        tabIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
                        Log.i("GenericIdpActivity", "Opening IDP Sign In link in a custom chrome tab.")
                        // The task result is the sign-in URI; casting it throws if the task was
                        // not successful.
                        tabIntent.setData(task.result as Uri?)
                        ActivityLauncher.startActivity(activity, tabIntent, null)
                    } else {
                        // The application_id extra marks the window as coming from this app;
                        // NO_HISTORY keeps the browser page out of the back stack once the flow
                        // returns.
                        val browserIntent = Intent("android.intent.action.VIEW", task.result as Uri?)
                        browserIntent.putExtra("com.android.browser.application_id", applicationId)
                        Log.i("GenericIdpActivity", "Opening IDP Sign In link in a browser window.")
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(browserIntent)
                    }
                } else {
                    Log.e("GenericIdpActivity", "Device cannot resolve intent for: android.intent.action.VIEW")
                    // Without a VIEW handler, the activity and application ID are handed to
                    // zzacl.zzb instead of opening anything.
                    zzacl.zzb(activity, applicationId)
                }
                return
            }
            else -> {
                val activity = slotA as RecaptchaActivity
                val intent = Intent("android.intent.action.VIEW")
                val info = activity.packageManager.resolveActivity(intent, 0)
                val applicationId = slotB as String?
                if (info != null) {
                    val list = activity.packageManager
                        .queryIntentServices(Intent("android.support.customtabs.action.CustomTabsService"), 0)
                    if (list != null && !list.isEmpty()) {
                        val tabIntent = Intent("android.intent.action.VIEW")
                        if (!tabIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                            val bundle = Bundle()
                            bundle.putBinder("android.support.customtabs.extra.SESSION", null)
                            tabIntent.putExtras(bundle)
                        }
                        tabIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                        tabIntent.putExtras(Bundle())
                        tabIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
                        // Unlike the tag-11 branch, the custom-tab intent here also gets
                        // NO_HISTORY and NEW_TASK, and no info log is written.
                        tabIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        tabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        tabIntent.setData(task.result as Uri?)
                        ActivityLauncher.startActivity(activity, tabIntent, null)
                    } else {
                        val browserIntent = Intent("android.intent.action.VIEW", task.result as Uri?)
                        browserIntent.putExtra("com.android.browser.application_id", applicationId)
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(browserIntent)
                    }
                } else {
                    Log.e("RecaptchaActivity", "Device cannot resolve intent for: android.intent.action.VIEW")
                    zzacl.zzb(activity, applicationId)
                }
                return
            }
        }
    }

    override fun onInstallReferrerServiceDisconnected() {}

    /**
     * Reads the install referrer once the client connects, saves it when it has one of the checked
     * prefixes, and marks the referrer as updated. CrashShield turns off this object after an
     * earlier crash and handles any throwable from this method.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        if (CrashShield.isObjectCrashing(this)) {
            return
        }
        val referrerClient = slotA as InstallReferrerClient
        try {
            if (responseCode != 0) {
                // Code 2 marks the referrer as updated without reading it, so it is not requested
                // again. Any code other than 0 and 2 records nothing, and the connection is still
                // ended below.
                if (responseCode == 2) {
                    SdkSettings.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit()
                        .putBoolean("is_referrer_updated", true).apply()
                }
            } else {
                val installReferrer: ReferrerDetails
                try {
                    // If the referrer cannot be read, the connection is closed and the method
                    // returns without marking the referrer as updated, so a later attempt can try
                    // again.
                    installReferrer = referrerClient.installReferrer
                } catch (e: RemoteException) {
                    runCatching { referrerClient.endConnection() }
                    return
                }
                // Only referrers that start with one of the two checked prefixes are stored; all
                // others are discarded, but the updated flag below is still set.
                val referrerUrl = installReferrer.installReferrer
                if (referrerUrl != null
                    && (referrerUrl.startsWith("fb") || referrerUrl.startsWith("facebook"))
                ) {
                    slotB as ReferrerCallback
                    val appEventsState = AppEventsState.current
                    SdkSettings.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit()
                        .putString("install_referrer", referrerUrl).apply()
                }
                SdkSettings.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit()
                    .putBoolean("is_referrer_updated", true).apply()
            }
            try {
                // Failures while closing are ignored, because the referrer has already been
                // handled.
                referrerClient.endConnection()
            } catch (e: Exception) {
            }
            return
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, this)
            return
        }
    }

    /**
     * slotA is the wrapped tag-15 fragment holder. The support fragment is preferred and the
     * platform fragment is used otherwise; when neither is set, the request is silently dropped.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        val wrapper = slotA as MultiTypeHolder
        val supportFragment = wrapper.slotA as androidx.fragment.app.Fragment?
        if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode, null)
        } else {
            val fragment = wrapper.slotB as Fragment?
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * Tag 4 resends an RPC when the first reply asks for a messenger round trip. Every other tag
     * turns a fetched reCAPTCHA config into a cached tasks client for the tenant in slotA.
     */
    override fun then(task: Task<Any?>): Any? {
        when (tag) {
            4 -> {
                val rpc = slotA as RpcClient
                var resultTask: Task<*> = task
                // A failed task, or a reply bundle without "google.messenger", is passed through
                // unchanged. Otherwise the request bundle in slotB is sent again and its result
                // unwrapped on the direct executor.
                if (task.isSuccessful) {
                    val result: BaseBundle? = task.result as Bundle?
                    if (result != null && result.containsKey("google.messenger")) {
                        resultTask = rpc.send(slotB as Bundle).onSuccessTask(RpcExecutors.direct, RpcContinuations.unwrap)
                    }
                }
                return resultTask
            }
            else -> {
                val clientTask: Task<RecaptchaTasksClient>
                if (!task.isSuccessful) {
                    val exception = task.exception
                    // A failed config fetch becomes an AuthError built from the original exception
                    // message; checkNotNull throws if the exception or its message is null.
                    Preconditions.checkNotNull(exception)
                    val message = exception!!.message
                    Preconditions.checkNotNull(message)
                    clientTask = Tasks.forException(AuthError(message!!))
                } else {
                    val result = task.result as zzafn
                    val config = result.zza()
                    // When zzah.zzc reports true for the config, a failed task naming the tenant
                    // is returned and no client is created.
                    val missingKey = zzah.zzc(config)
                    val tenant = slotA as String?
                    if (missingKey) {
                        val message = StringUtils.join("No Recaptcha Enterprise siteKey configured for tenant/project ", tenant)
                        clientTask = Tasks.forException(AuthError(message))
                    } else {
                        // The site key is the last segment of a four-part resource path
                        val parts: List<String> = zzac.zza('/').zza(config as CharSequence)
                        val siteKey: String?
                        if (parts.size != 4) {
                            siteKey = null
                        } else {
                            siteKey = parts[3]
                        }
                        if (TextUtils.isEmpty(siteKey)) {
                            val message = StringUtils.join("Invalid siteKey format ", config)
                            clientTask = Tasks.forException(Exception(message))
                        } else {
                            if (Log.isLoggable("RecaptchaHandler", Log.INFO)) {
                                Log.i("RecaptchaHandler", "Successfully obtained site key for tenant $tenant")
                            }
                            val handler = slotB as RecaptchaHandler
                            // The fetched config is saved on the handler before the client is
                            // created, so it is stored even if creating the client fails later.
                            handler.config = result
                            val factory = handler.factory as RecaptchaFactory
                            val app = handler.app as AppInstance
                            // The app must not have been deleted, because its context is needed as
                            // the Application for the reCAPTCHA client.
                            app.checkNotDeleted()
                            val application = app.context as Application
                            // The client task itself, not its result, is cached per tenant, so
                            // later callers share the same pending or completed task.
                            clientTask = Recaptcha.getTasksClient(application, siteKey!!)
                            (handler.clients as HashMap<Any?, Any?>).put(tenant, clientTask)
                        }
                    }
                }
                return clientTask
            }
        }
    }

    override fun toString(): String {
        return when (tag) {
            // Tag 9 holds a lower and an upper Insets bound; every other tag falls back to the
            // default Object string.
            9 -> "Bounds{lower=" + (slotA as Insets?) + " upper=" + (slotB as Insets?) + "}"
            else -> super.toString()
        }
    }

    /**
     * Attaches an emoji text watcher to the field and installs a process-wide emoji editable
     * factory on it.
     */
    constructor(editText: EditText) : this(27) {
        slotA = editText
        val watcher = EmojiTextWatcher(editText)
        slotB = watcher
        editText.addTextChangedListener(watcher)
        // The factory singleton is created with double-checked locking: the unlocked check avoids
        // the lock once it exists, and the locked check stops two threads from both creating it.
        if (EmojiEditableFactory.instance == null) {
            val lock = EmojiEditableFactory.lock
            synchronized(lock) {
                if (EmojiEditableFactory.instance == null) {
                    val factory = EmojiEditableFactory()
                    try {
                        // The change-watcher class is looked up without initializing it. If the
                        // lookup fails, watcherClass stays unset and the factory is still
                        // installed.
                        EmojiEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            EmojiEditableFactory::class.java.classLoader
                        )
                    } catch (e: Throwable) {
                        // Ignored
                    }
                    EmojiEditableFactory.instance = factory
                }
            }
        }
        editText.setEditableFactory(EmojiEditableFactory.instance)
    }

    /**
     * General constructor; slotA and slotB take the arguments in the order given.
     */
    constructor(first: Any?, second: Any?, tag: Int) : this(tag) {
        slotA = first
        slotB = second
    }

    // Same as above with the slots swapped; the flag only selects this overload.
    constructor(second: Any?, first: Any?, tag: Int, reversed: Boolean) : this(tag) {
        slotB = second
        slotA = first
    }

    /**
     * Only slotB is set; slotA stays null for tag 26.
     */
    constructor(worker: MeasurementWorker) : this(26) {
        slotB = worker
    }

    /**
     * Wraps a messaging binder by its interface descriptor. Exactly one slot is non-null
     * afterwards: slotA for a platform Messenger, slotB for the compat messenger.
     */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) : this(3) {
        val interfaceDescriptor = binder.interfaceDescriptor
        if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
            slotA = Messenger(binder)
            slotB = null
        } else {
            // Any other descriptor is logged and rejected with RemoteException, so no holder is
            // created for an unknown binder.
            if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
                Log.w("MessengerIpcClient", "Invalid interface descriptor: " + interfaceDescriptor)
                throw RemoteException()
            }
            slotB = MessengerCompat(binder)
            slotA = null
        }
    }

    /**
     * Holds a photo path with the handler that is meant to receive work for it.
     */
    constructor(lastPhotoPath: String, handler: Handler) : this(8) {
        slotA = lastPhotoPath
        slotB = handler
    }

    /**
     * The two tag-15 constructors put a support fragment in slotA or a platform fragment in slotB,
     * leaving the other slot null; startActivityForResult and the tag-22 constructor depend on
     * this layout.
     */
    constructor(fragment: androidx.fragment.app.Fragment) : this(15) {
        slotA = fragment
    }

    constructor(fragment: Fragment) : this(15) {
        slotB = fragment
    }

    /**
     * For tag 29, exactly one of the two slots is set: an Animation goes in slotA and an Animator
     * in slotB.
     */
    constructor(animation: Animation) : this(29) {
        slotA = animation
        slotB = null
    }

    constructor(animator: Animator) : this(29) {
        slotA = null
        slotB = animator
    }

    /**
     * Copies parallel lists of colors and stop positions into primitive arrays. The positions list
     * must be at least as long as the colors list, and every element must be an Int or Float, or
     * an exception is thrown.
     */
    constructor(colors: ArrayList<*>, positions: ArrayList<*>) : this(1) {
        val size = colors.size
        slotA = IntArray(size)
        slotB = FloatArray(size)
        for (i in 0 until size) {
            (slotA as IntArray)[i] = colors[i] as Int
            (slotB as FloatArray)[i] = positions[i] as Float
        }
    }

    /**
     * A two-color gradient with stops at the start (0) and the end (1).
     */
    constructor(startColor: Int, endColor: Int) : this(1) {
        slotA = intArrayOf(startColor, endColor)
        slotB = floatArrayOf(0f, 1f)
    }

    /**
     * A three-color gradient with the center color at the midpoint 0.5.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) : this(1) {
        slotA = intArrayOf(startColor, centerColor, endColor)
        slotB = floatArrayOf(0f, 0.5f, 1f)
    }

    /**
     * Wraps a tag-15 fragment holder and resolves its activity once, preferring the support
     * fragment over the platform fragment.
     */
    constructor(fragment: MultiTypeHolder) : this(22) {
        slotA = fragment
        val supportFragment = fragment.slotA as androidx.fragment.app.Fragment?
        val activity: Activity?
        if (supportFragment != null) {
            activity = supportFragment.activity
        } else {
            val nativeFragment = fragment.slotB as Fragment?
            activity = if (nativeFragment != null) nativeFragment.activity else null
        }
        // The activity is read at construction, so it is null if the fragment was not attached to
        // an activity at that moment, and it does not change later.
        slotB = activity
    }
}
