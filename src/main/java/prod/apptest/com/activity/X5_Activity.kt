/*
 * Decides which URL this web activity loads and when, and falls back to a retry dialog when it
 * can't load. onCreate reads a cached URL from preferences and starts domain resolution on a
 * background executor with a latch, then calls super.onCreate before counting that latch down. A
 * cached URL less than a day old is decorated by buildUrl and played at once. showContent either
 * starts the loading overlay and the OpenInstall lookup, or posts a DelayedAction and shows a
 * retry dialog. The companion isLoading flag keeps showContent from starting a load twice.
 */
package prod.apptest.com.activity

import dialogs.DialogBuilder
import webview.DelayedAction
import webview.InstallTask
import webview.LinkActionListener
import webview.ResultCallback
import webview.WebActivity
import loading.LoadingOverlay
import app.domain.DirectDomainResolver
import app.domain.DomainRouteResolver
import device.DeviceId
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.WindowManager
import com.fm.openinstall.OpenInstall
import com.hjq.toast.ToastUtils
import prod.apptest.com.AppTestApp
import prod.apptest.com.R
import logging.Logger
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ForkJoinPool

class X5_Activity : WebActivity() {
    var cachedUrl: String? = null
    /**
     * Set the first time the retry dialog is shown and never reset here, so each activity instance
     * shows the dialog at most once.
     */
    var retryDialogShown = false

    override val layoutId = R.layout.web_layout
    override val webViewId = R.id.webContainer
    override val isTestMode get() = AppTestApp.isSingleLine
    override val shouldLoadOnStart = true
    override val isCacheEnabled = true
    override val isSplashEnabled = false

    override fun showContent(isWifi: Boolean) {
        progressOverlay.reset()
        val res = resources

        val manager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkInfo = manager?.activeNetworkInfo

        // With no active network this path shows the retry dialog and ends here.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting) {
            isLoading = false
            handler.post(DelayedAction(this, 4))
            // A latch created with count zero is already released, so anything that awaits it
            // returns at once.
            showRetryDialog(CountDownLatch(0))
            return
        }
        // isLoading lives in the companion, so a load already started by any instance turns this
        // call into a no-op.
        if (isLoading) {
            return
        } else {
            if (isWifi) {
                isLoading = true
                ToastUtils.show(res.getText(R.string.network_error))
                val loadingOverlay: LoadingOverlay = progressOverlay
                loadingOverlay.duration = 2L
                loadingOverlay.text = resources.getText(R.string.loading) as String
                loadingOverlay.animator.start()
                loadingOverlay.updateLayout()
                loadingOverlay.drawView.setDrawDynamic(loadingOverlay.drawDynamic)
                loadingOverlay.drawView.visibility = View.VISIBLE
                if (loadingOverlay.text == null) {
                    loadingOverlay.label.visibility = View.GONE
                } else {
                    loadingOverlay.label.visibility = View.VISIBLE
                    loadingOverlay.label.text = loadingOverlay.text
                }
                window.setBackgroundDrawableResource(R.color.bg_light)
                if ("0" != AppTestApp.openInstallKey) OpenInstall.getInstall(InstallTask(this, 1))
            } else {
                handler.post(DelayedAction(this, 4))
                showRetryDialog(CountDownLatch(0))
            }
        }
    }

    override fun shouldShowToolbar() = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides the status bar with the fullscreen flag and portrait restores it;
        // adjustLayout then re-fits the views to the new window.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        adjustLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // fetchInstallData gets this latch before super.onCreate runs, and its count reaches zero
        // only after super.onCreate returns, so anything awaiting it cannot go ahead before the
        // base activity is set up.
        val latch = CountDownLatch(1)
        val prefs = AppTestApp.instance.prefs
        // prefs is force-unwrapped and throws if null; a missing key yields "", which skips the
        // cached-URL block below.
        cachedUrl = prefs!!.getString(AppTestApp.lastUrlCacheKey, "")

        fetchInstallData(latch)

        super.onCreate(savedInstanceState)

        latch.countDown()

        // Load the cached URL directly if it is less than a day old
        if (!cachedUrl.isNullOrEmpty()) {
            val lastUrlTime = prefs.getLong(AppTestApp.lastUrlTimeKey, -1)
            // Example: a URL saved at 10:00 is still used at 09:59 the next day, because the gap
            // is under the 86,400,000 ms in DateUtils.DAY_IN_MILLIS; at 10:01 it has expired.
            val now = Date().time
            // A missing timestamp (-1) always counts as expired and clears cachedUrl.
            if (lastUrlTime != -1L && (now - lastUrlTime) < DateUtils.DAY_IN_MILLIS) {
                targetUrl = if (cachedUrl != null) buildUrl(cachedUrl!!, AppTestApp.instance.gaid) else null
                // The cache-clearing flag is set to false before startPlayFlow runs on the cached
                // URL.
                clearCache = false
                startPlayFlow()
            } else
                cachedUrl = null
        }

        // Initialize OpenInstall
        if ("0" != AppTestApp.openInstallKey) {
            Logger.info("OpenInstall.init")
            OpenInstall.init(applicationContext)
        }
    }

    override val handleBack: Boolean = true

    override fun shouldAdjustPadding() = true

    /**
     * Picks a resolver by isSingleLine and shows the line-checking toast. It then runs an
     * InstallTask over that resolver on the resolver's thread pool, and hands the result or the
     * exception to a ResultCallback on the resolver's main handler.
     */
    fun fetchInstallData(latch: CountDownLatch) {
        if (AppTestApp.isSingleLine) {
            val resolver = DirectDomainResolver(this, latch)
            val callback = ResultCallback(this, latch, 0)
            val context = resolver.activity
            if (context != null) {
                ToastUtils.show(context.resources.getText(R.string.line_checking))
            }
            val task = InstallTask(resolver, 4)
            var executor: Executor = DirectDomainResolver.threadPool
            // Swap the common pool for a thread per task unless the pool has more than one thread
            if (ForkJoinPool.getCommonPoolParallelism() <= 1 && executor === ForkJoinPool.commonPool()) {
                executor = Executor { Thread(it).start() }
            }
            // whenCompleteAsync calls the callback whether the supplier returned or threw, so a
            // failed lookup still reaches ResultCallback.
            CompletableFuture.supplyAsync(task, executor).whenCompleteAsync(callback, DirectDomainResolver.mainHandler)
        } else {
            val resolver = DomainRouteResolver(this, latch)
            val callback = ResultCallback(this, latch, 1)
            val context = resolver.activity
            if (context != null) {
                ToastUtils.show(context.resources.getText(R.string.line_checking))
            }
            val task = InstallTask(resolver, 3)
            var executor: Executor = DomainRouteResolver.threadPool
            // Swap the common pool for a thread per task unless the pool has more than one thread
            if (ForkJoinPool.getCommonPoolParallelism() <= 1 && executor === ForkJoinPool.commonPool()) {
                executor = Executor { Thread(it).start() }
            }
            CompletableFuture.supplyAsync(task, executor).whenCompleteAsync(callback, DomainRouteResolver.mainHandler)
        }
    }

    /**
     * Builds a trackId from a random number in 100..10000 inclusive plus the first and last four
     * characters of the device UUID, for example "523-1a2b-9f0e". The trackId is logged and shown
     * in the dialog message. substring needs the UUID string to have at least four characters.
     */
    fun showRetryDialog(latch: CountDownLatch) {
        if (!isFinishing && !retryDialogShown) {
            retryDialogShown = true
            DeviceId(this)
            val deviceId = DeviceId.uuid.toString()
            val head = deviceId.substring(0, 4)
            val tail = deviceId.substring(deviceId.length - 4)
            val number = (100..10000).random()
            val trackId = "$number-$head-$tail"
            Logger.log("user retry test line, trackId: $trackId")
            val res = resources
            val builder = DialogBuilder(this)
            val params = builder.params
            params.iconId = android.R.drawable.ic_delete
            params.title = res.getString(R.string.retry_title)
            params.message = res.getString(R.string.retry_message) + " (" + trackId + ")"
            // With cancelable false, back press and outside taps cannot dismiss the dialog, so the
            // retry button's LinkActionListener is the only way out.
            params.cancelable = false
            val listener = LinkActionListener(this, latch, 1)
            params.positiveButtonText = params.context.getText(R.string.retry_button)
            params.positiveButtonListener = listener
            builder.create().show()
        }
    }

    companion object {
        var isLoading = false

        fun buildUrl(url: String, gaid: String?): String {
            // When isSingleLine is false, "/m/index.html" is appended to the given base. Each
            // affiliateCode, fbPixelId and tid value that is not blank, and any gaid that is
            // neither empty nor "0", is then set through replaceQueryParameter. A blank gaid still
            // passes, because gaid is only checked for empty.
            val baseUrl = if (AppTestApp.isSingleLine) url else "$url/m/index.html"
            var uri = Uri.parse(baseUrl)
            if (!AppTestApp.affiliateCode.isNullOrBlank())
                uri = replaceQueryParameter(uri, "affiliateCode", AppTestApp.affiliateCode!!)
            if (!AppTestApp.fbPixelId.isNullOrBlank())
                uri = replaceQueryParameter(uri, "fbPixelId", AppTestApp.fbPixelId!!)
            if (!AppTestApp.tid.isNullOrBlank())
                uri = replaceQueryParameter(uri, "tid", AppTestApp.tid!!)
            if (!gaid.isNullOrEmpty() && gaid != "0") uri = replaceQueryParameter(uri, "gaid", gaid.toString())

            return uri.toString()
        }

        fun replaceQueryParameter(uri: Uri, key: String, value: String): Uri {
            // Rebuilds the query in its original order. A matching key keeps its position and gets
            // the new value, and a missing key is added at the end. For example, "?a=1&tid=2" with
            // tid=9 becomes "?a=1&tid=9", while setting gaid=9 gives "?a=1&tid=2&gaid=9".
            // queryParameterNames is a set and getQueryParameter returns the first value, so a
            // repeated key ends up as one entry.
            val builder = uri.buildUpon().clearQuery()
            var found = false
            for (param in uri.queryParameterNames) {
                if (param == key) {
                    builder.appendQueryParameter(key, value)
                    found = true
                } else {
                    builder.appendQueryParameter(param, uri.getQueryParameter(param))
                }
            }
            if (!found) builder.appendQueryParameter(key, value)

            return builder.build()
        }
    }
}
