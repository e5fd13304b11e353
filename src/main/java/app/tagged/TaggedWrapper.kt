/*
 * Holds one object in the mutable `value` field and an integer `kind`, and lets that single class
 * stand in for many listener, callback and helper interfaces. Each constructor sets `kind` and
 * builds or stores the matching `value`, and each overridden method casts `value` to the one type
 * it needs before working on it. Only `accept`, `toString` and the `Int` constructor branch on
 * `kind`. The other methods rely on the runtime type of `value` alone. A wrapper must therefore be
 * built by the constructor that matches the methods later called on it, or the cast throws
 * `ClassCastException`.
 */
package app.tagged

import app.mixed.callbacks.ValueSupplier

import accessibility.ViewCommand

import actionbar.ToolbarMenuClicker

import auth.RecaptchaConfigException
import auth.TokenRefreshScheduler

import authstate.TokenManager

import body.ResponseContent

import cancel.CancelListener

import common.HttpRequest

import core.NullValueException

import coroutines.PendingContinuation

import credential.CredentialRequest

import credentialclient.CredentialClient
import credentialclient.TaskResultCallback

import emoji.EmojiTextHelper

import enums.EnumSupport

import errors.HttpFailure

import insets.LegacyInsetsController

import measurement.ConsentSource
import measurement.ConsentType
import measurement.LogChannel
import measurement.MeasurementService

import menu.MenuCallback
import menu.MenuModel

import net.ApiCall
import net.ApiCallback
import net.ApiResponse
import net.BodyConverter
import net.CallInvocation

import network.NetworkException

import protocol.ProtocolInfo

import provider.ProviderQuery

import provision.ValueProvider

import results.ResultFailures

import sdk.SdkSettings
import sdk.UriUtils

import telemetry.TelemetryClient
import telemetry.TelemetryService

import util.Checks

import viewsupport.ContentInfoWrapper
import viewsupport.InsetsControllerImpl
import viewsupport.ViewHelper

import widget.MenuItemClickListener

import android.content.ClipData
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.I_2
import androidx.fragment.app.L_2
import androidx.fragment.app.Y_2
import androidx.fragment.app.u_2
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.google.android.gms.common.api.internal.r_2
import com.google.android.gms.common.internal.e_2
import com.google.android.gms.common.internal.t_2
import com.google.android.gms.internal.base.zac
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.gms.internal.measurement.zzv
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaTasksClient

import java.lang.reflect.Field
import java.util.Collections
import java.util.EnumMap
import java.util.Optional

/** Wraps multi-typed values with an integer discriminator so they can flow through untyped APIs. */
open class TaggedWrapper :
    ValueSupplier,
    r_2,
    CancelListener,
    ContentInfoWrapper,
    OnFailureListener,
    Continuation<Any?, Any?>,
    ApiCallback,
    BodyConverter,
    zzv,
    Observer<Any?>,
    ActivityResultCallback<Any?>,
    ProviderQuery,
    e_2,
    ViewCommand,
    ValueProvider,
    MenuCallback,
    MenuItemClickListener {

    /**
     * Each constructor sets this once. Methods other than `accept` and `toString` never read it,
     * so a wrong value here goes unnoticed until one of those two runs.
     */
    @JvmField
    val kind: Int

    /**
     * The wrapped object. It is `null` only for kind 2 from the `Int` constructor, for a `null`
     * argument, or when no content provider client could be acquired. A non-null cast of `null` in
     * a method throws.
     */
    @JvmField
    var value: Any? = null

    companion object {
        /**
         * A shared volatile slot. Nothing in this class reads or writes it.
         */
        @JvmField
        @Volatile
        var instance: TaggedWrapper? = null
    }

    /**
     * Keeps only the request under kind 14 and does not store the client. The `else` branch of
     * `accept` later casts `value` back to `CredentialRequest`.
     */
    constructor(client: CredentialClient?, request: CredentialRequest?) {
        kind = 14
        value = request
    }

    /**
     * Pairs any object with any kind and does not check that the two match.
     */
    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    /**
     * Builds a dialog `Uri` under kind 10. Each ordinal from `EnumSupport.ordinals(2)` becomes one
     * action name: 1 maps to "context_choose", 2 maps to "join_tournament", and any other ordinal
     * throws `NullPointerException`.
     */
    constructor(action: String, bundle: Bundle?) {
        kind = 10
        // A `null` bundle becomes an empty one, so `buildUri` always receives parameters.
        val params = bundle ?: Bundle()
        val ordinals = EnumSupport.ordinals(2)
        val gamingActions = ArrayList<String>(ordinals.size)
        for (ordinal in ordinals) {
            val name: String
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw NullPointerException()
                }
                name = "join_tournament"
            } else {
                name = "context_choose"
            }
            gamingActions.add(name)
        }
        // Gaming actions are served from their own host without an API version prefix.
        val uri: Uri?
        if (gamingActions.contains(action)) {
            val protocolInfo = ProtocolInfo.instance
            uri = UriUtils.buildUri(String.format("%s", "fb.gg"), "/dialog/$action", params)
        } else {
            uri = UriUtils.buildUri(SdkSettings.getAuthority(), ProtocolInfo.getApiVersion() + "/dialog/" + action, params)
        }
        value = uri
    }

    /**
     * Copies the entries so that later `setSource` calls change only this map and never the
     * caller's.
     */
    constructor(enumMap: EnumMap<ConsentType, ConsentSource>) {
        kind = 16
        val copy = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        value = copy
        copy.putAll(enumMap)
    }

    /**
     * Kind 2 leaves `value` null, and kind 16 starts an empty `EnumMap` for the consent setters.
     * Every other kind gets a `HashSet`, which `snapshot` expects.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> {
            }
            16 -> value = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            else -> value = HashSet<Any?>()
        }
    }

    /**
     * Both branches use kind 7. On API 30 (R) and above the view goes into `InsetsControllerImpl`,
     * and below that `LegacyInsetsController` wraps it.
     */
    constructor(view: View?) {
        kind = 7
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controllerImpl = InsetsControllerImpl(view)
            controllerImpl.view = view
            value = controllerImpl
        } else {
            value = LegacyInsetsController(view)
        }
    }

    /**
     * Wraps an existing platform controller with no view attached, under the same kind 7 as the
     * view constructor.
     */
    constructor(insetsController: WindowInsetsController?) {
        kind = 7
        val controllerImpl = InsetsControllerImpl(null)
        controllerImpl.controller = insetsController
        value = controllerImpl
    }

    constructor(textView: TextView?) {
        kind = 18
        // Fails here on a `null` view, before any helper is created.
        Checks.checkNotNull(textView, "textView cannot be null")
        value = EmojiTextHelper(textView)
    }

    constructor(field: Field) {
        kind = 3
        value = field
        // Makes the field accessible up front, so later reflective reads or writes of non-public
        // fields do not fail on access checks.
        field.isAccessible = true
    }

    constructor(context: Context, documentUri: Uri) {
        kind = 5
        // The unstable client may be `null` when no provider matches the URI. `queryProvider` and
        // `close` both tolerate that. A non-null client stays held until `close` releases it.
        value = context.contentResolver.acquireUnstableContentProviderClient(documentUri)
    }

    /**
     * Kind 6. `getClipData`, `getFlags2`, `getSource2`, `getContentInfo` and `toString` all read
     * this object back.
     */
    constructor(contentInfo: ContentInfo) {
        kind = 6
        value = contentInfo
    }

    override fun `object`(): Any? {
        return value
    }

    /**
     * Kind 4 writes `value` into a parcel obtained from the service's `zaa`, hands it to `zad`
     * with code 1, and completes the source with `null` right away. Any other kind wraps the
     * source in `TaskResultCallback` and gives it, with the stored request, to `zzc`, so
     * completion of the source is left to that call.
     */
    override fun accept(arg1: Any?, arg2: Any?) {
        when (kind) {
            4 -> {
                val client = arg1 as TelemetryClient
                val source = arg2 as TaskCompletionSource<Any?>
                val service = client.service as TelemetryService
                val parcel = service.zaa()
                zac.zac(parcel, value as t_2)
                service.zad(1, parcel)
                source.setResult(null)
            }

            else -> {
                val client = arg1 as zzp
                val source = arg2 as TaskCompletionSource<Any?>
                val callback = TaskResultCallback(source)
                (client.service as zzs).zzc(callback, value as CredentialRequest)
            }
        }
    }

    override fun getClipData(): ClipData {
        return (value as ContentInfo).clip
    }

    /**
     * Results are matched in launch order: `pollFirst` takes the oldest pending entry. Its `who`
     * finds the fragment, and its request code is passed on with the result code and data. An
     * empty queue or an unknown `who` only logs a warning, and the result is dropped.
     */
    override fun onActivityResult(result: Any?) {
        val activityResult = result as ActivityResult
        val fragmentManager = value as L_2
        val launchedInfo = fragmentManager.launchedFragments.pollFirst() as I_2?
        if (launchedInfo == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
        } else {
            val registry = fragmentManager.fragmentStore
            val who = launchedInfo.who
            val fragment = registry.findByWho(who)
            if (fragment == null) {
                Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
            } else {
                val resultCode = activityResult.resultCode
                fragment.onActivityResult(launchedInfo.requestCode, resultCode, activityResult.data)
            }
        }
    }

    /**
     * The safe call lets a wrapper whose provider client could not be acquired be closed without
     * error.
     */
    override fun close() {
        (value as ContentProviderClient?)?.release()
    }

    /**
     * Resumes the continuation once per response. A successful response with a body resumes with
     * the body. A successful response with a `null` body resumes with a `NullValueException`
     * naming the declaring class and method. A non-successful response resumes with an
     * `HttpFailure` built from the response.
     */
    override fun onResponse(call: ApiCall, response: ApiResponse) {
        val isSuccessful = response.raw.isSuccessful()
        val continuation = value as PendingContinuation
        if (isSuccessful) {
            val body = response.body
            if (body == null) {
                val request: HttpRequest = call.request()
                // The method name comes from the `CallInvocation` tag on the request. The `!!`
                // throws if that tag is missing.
                val invocation = CallInvocation::class.java.cast((request.tags as Map<*, *>)[CallInvocation::class.java])!!
                val method = invocation.method
                val declaringClass = method.declaringClass
                val message = "Response from " + declaringClass.name + "." + method.name +
                    " was null but response body type was declared as non-null"
                val exception = NullValueException(message)
                continuation.resumeWith(ResultFailures.create(exception))
            } else {
                continuation.resumeWith(body)
            }
        } else {
            val failure = HttpFailure(response)
            continuation.resumeWith(ResultFailures.create(failure))
        }
    }

    override fun onStart() {
        (value as Y_2).cancel()
    }

    /**
     * Returns `null` both when no client was acquired and when the query raises `RemoteException`.
     * Other exceptions propagate. The fixed selection has one placeholder, filled from
     * `selectionArgs`.
     */
    override fun queryProvider(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        val contentProviderClient = value as ContentProviderClient? ?: return null
        return try {
            contentProviderClient.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    /**
     * The failure path that goes with `onResponse`: the throwable becomes a failure result, so the
     * same continuation is resumed either way.
     */
    override fun onCallFailure(call: ApiCall, t: Throwable) {
        val failure = ResultFailures.create(t)
        (value as PendingContinuation).resumeWith(failure)
    }

    /**
     * Delegates to the wrapped converter. `Optional.ofNullable` turns a `null` result into an
     * empty `Optional` instead of throwing.
     */
    override fun findOptional(body: Any?): Any? {
        val content = body as ResponseContent
        return Optional.ofNullable((value as BodyConverter).findOptional(content))
    }

    override fun getFlags2(): Int {
        return (value as ContentInfo).flags
    }

    override fun getContentInfo(): ContentInfo {
        return value as ContentInfo
    }

    /**
     * Returns true only when the view has a click listener and either the toolbar's menu host
     * handles the item or the action bar's window callback accepts it with feature id 0. The
     * listener must itself be a `TaggedWrapper` holding a `Toolbar`.
     */
    override fun onMenuItemSelected(menu: MenuModel?, item: MenuItem): Boolean {
        val listener = (value as ActionMenuView).onMenuItemClickListener
        var handled = false
        if (listener != null) {
            val toolbar = (listener as TaggedWrapper).value as Toolbar
            val consumed: Boolean
            // If the toolbar's menu host handles the item, the click counts as handled without
            // reaching the window callback.
            if (toolbar.menuHost.handlesItem()) {
                consumed = true
            } else {
                val clickListener = toolbar.onMenuItemClickListener
                consumed = if (clickListener != null) {
                    (clickListener as ToolbarMenuClicker).actionBar.windowCallback.onMenuItemSelected(0, item)
                } else {
                    false
                }
            }
            if (consumed) {
                handled = true
            }
        }
        return handled
    }

    override fun getSource2(): Int {
        return (value as ContentInfo).source
    }

    /**
     * Throws `IllegalStateException` if the fragment's view already has a parent. The content view
     * is set only when a dialog exists.
     */
    override fun onChanged(owner: Any?) {
        // Content setup runs only when there is a non-null owner and showsDialog is set.
        if ((owner as LifecycleOwner?) != null) {
            val dialogFragment = value as androidx.fragment.app.l_2
            if (dialogFragment.showsDialog) {
                val view = dialogFragment.requireView()
                if (view.parent != null) {
                    throw IllegalStateException("DialogFragment can not be attached to a container view")
                }
                if (dialogFragment.dialog != null) {
                    if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d("FragmentManager", "DialogFragment $this setting the content view on ${dialogFragment.dialog}")
                    }
                    dialogFragment.dialog.setContentView(view)
                }
            }
        }
    }

    /**
     * Forwards the mode change only when a menu builder callback is set. Otherwise the change is
     * ignored.
     */
    override fun onMenuModeChange(menu: MenuModel?) {
        val callback = (value as ActionMenuView).menuBuilderCallback
        if (callback != null) {
            callback.onMenuModeChange(menu)
        }
    }

    /**
     * Holds the set's lock only while wrapping it. `unmodifiableSet` returns a read-only view
     * rather than a copy, so later additions show through the returned set.
     */
    fun snapshot(): Set<Any?> {
        synchronized(value as HashSet<*>) {
            return Collections.unmodifiableSet(value as HashSet<Any?>)
        }
    }

    /**
     * Only `NetworkException` schedules a retry. Any other exception is ignored.
     */
    override fun onFailure(e: Exception) {
        if (e is NetworkException) {
            val logger = TokenRefreshScheduler.logger
            logger.log("Failure to refresh token; scheduling refresh after failure")
            val refresher = (value as TokenManager).refresher as TokenRefreshScheduler
            val delay = refresher.delaySeconds.toInt()
            // Doubles the retry delay up to 960 seconds; unknown delays restart at 30.
            refresher.delaySeconds =
                if (delay != 30 && delay != 60 && delay != 120 && delay != 240 && delay != 480) {
                    if (delay != 960) 30L else 960L
                } else {
                    2L * refresher.delaySeconds
                }
            // Example: a delay of 120 becomes 240. The next refresh is then set to now plus 240000
            // ms, and the task is posted 240000 ms later. A delay of 960 stays 960, and 45 resets
            // to 30.
            val currentTimeMillis = System.currentTimeMillis()
            refresher.nextRefreshMillis = refresher.delaySeconds * 1000L + currentTimeMillis
            logger.log("Scheduling refresh for " + refresher.nextRefreshMillis)
            refresher.handler.postDelayed(refresher.refreshTask, refresher.delaySeconds * 1000L)
        }
    }

    fun notifyFragmentHost() {
        (value as u_2).fragmentManager.noteStateNotSaved()
    }

    /**
     * Maps the numeric code to a source: -30 gives TCF, -20 and 0 give API, -10 gives MANIFEST, 30
     * gives INITIALIZATION, and anything else gives UNSET. `put` replaces any earlier source for
     * the type.
     */
    fun setSourceFromCode(type: ConsentType, code: Int) {
        var source = ConsentSource.UNSET
        if (code != -30) {
            if (code != -20) {
                if (code == -10) {
                    source = ConsentSource.MANIFEST
                } else if (code != 0) {
                    if (code == 30) {
                        source = ConsentSource.INITIALIZATION
                    }
                } else {
                    source = ConsentSource.API
                }
            } else {
                source = ConsentSource.API
            }
        } else {
            source = ConsentSource.TCF
        }
        (value as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    /**
     * Overwrites any earlier source for the type. The map must come from the kind 16 constructors.
     */
    fun setSource(type: ConsentType, source: ConsentSource) {
        (value as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    /**
     * A successful task runs the stored action on the client it produced. A
     * `RecaptchaConfigException` is swallowed into a task completed with an empty string so the
     * chain carries on. Any other failure is returned as a failed task with the same exception.
     */
    override fun then(task: Task<Any?>): Any? {
        if (task.isSuccessful) {
            return (task.result as RecaptchaTasksClient).executeTask(value as RecaptchaAction)
        }
        val exception = task.exception
        // A failed task without an exception throws here, before the type check below.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(exception)
        if (exception is RecaptchaConfigException) {
            if (Log.isLoggable("RecaptchaHandler", Log.INFO)) {
                Log.i(
                    "RecaptchaHandler",
                    "Ignoring error related to fetching recaptcha config - " + exception.message
                )
            }
            return Tasks.forResult("")
        }
        return Tasks.forException<Any?>(exception!!)
    }

    /**
     * Kind 16 renders "1" followed by one symbol per `ConsentType` in declaration order, with
     * missing entries shown as UNSET. For example, three types with only the second set give "1",
     * the UNSET symbol, that source's symbol, and the UNSET symbol.
     */
    override fun toString(): String {
        return when (kind) {
            6 -> "ContentInfoCompat{" + (value as ContentInfo) + "}"
            16 -> {
                val builder = StringBuilder("1")
                for (type in ConsentType.values()) {
                    var source = (value as EnumMap<ConsentType, ConsentSource>)[type]
                    if (source == null) {
                        source = ConsentSource.UNSET
                    }
                    builder.append(source.symbol)
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }

    override fun zza(
        level: com.google.android.gms.internal.measurement.zzs,
        format: String?,
        args: List<Any?>,
        fromService: Boolean,
        fromClient: Boolean,
    ) {
        // Ordinal 0 goes to debug, 1 to an error channel, 4 to a warning channel and 3 to verbose.
        // Any other ordinal, including 2, goes to info. For errors and warnings `fromService`
        // wins, then `fromClient`, and when both are false the internal channel is used.
        val ordinal = level.ordinal
        val service = value as MeasurementService
        val channel: LogChannel
        when (ordinal) {
            0 -> channel = service.logger().debug
            1 -> {
                channel = if (fromService) {
                    service.logger().serviceError
                } else if (!fromClient) {
                    service.logger().internalError
                } else {
                    service.logger().clientError
                }
            }
            4 -> {
                channel = if (fromService) {
                    service.logger().serviceWarning
                } else if (!fromClient) {
                    service.logger().internalWarning
                } else {
                    service.logger().clientWarning
                }
            }
            3 -> channel = service.logger().verbose
            else -> channel = service.logger().info
        }
        // One to three arguments are passed through. Zero or more than three log only the format,
        // and the arguments are dropped.
        val size = args.size
        if (size != 1) {
            if (size != 2) {
                if (size != 3) {
                    channel.logMessage(format)
                    return
                }
                channel.logWithThreeArgs(format, args[0], args[1], args[2])
                return
            }
            channel.logWithTwoArgs(format, args[0], args[1])
            return
        }
        channel.logWithArg(format, args[0])
    }

    /**
     * When `r(view)` is false, the view is left unchanged and false is returned. Otherwise the
     * view moves by one full width: leftward when `d` is 0 in RTL or `d` is 1 in LTR, and
     * rightward otherwise. For example, width 200 with `d` 0 in LTR gives +200.
     */
    override fun onSwipeDismiss(view: View): Boolean {
        val swipeDismissHandler = value as SwipeDismissBehavior<*>
        val canSwipe = swipeDismissHandler.r(view)
        var isRtl = 0
        if (canSwipe) {
            val viewMap = ViewHelper.viewMap
            if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                isRtl = 1
            }
            val direction = swipeDismissHandler.d
            view.offsetLeftAndRight(
                if (direction == 0 && isRtl != 0 || direction == 1 && isRtl == 0) -view.width else view.width
            )

            // Adjust the alpha of the view, so that it is invisible when it is swiped fully out
            // of the parent
            view.alpha = 0.0f
            // The listener is notified only after the view has been moved and hidden. True is
            // returned even when no listener is set.
            swipeDismissHandler.listener?.onDismiss(view)
            return true
        }
        return false
    }
}
