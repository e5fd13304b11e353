/*
 * onCreate builds the screen in a fixed order. It inflates the layout and finds the WebView,
 * registers the permission and sign-in launchers, and stacks a splash view and a loading overlay
 * over the page. It then configures the WebView, and the subclass flags decide the toolbar,
 * attribution target, launch event, update check and first load. Navigation and caching go through
 * PageClient, and file inputs go through ChooserClient, whose answer returns via onActivityResult
 * into fileCallback. Sign-in, push token and photo flows keep their pending callback name or file
 * path in fields between the request and its result.
 */
package webview

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import app.dispatch.ActionRunnable
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import dialogs.DialogBuilder
import loading.LoadingOverlay
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONObject
import prod.apptest.com.AppTestApp
import prod.apptest.com.R
import prod.apptest.com.webview.WebViewCacheInterceptorInst
import util.UrlUtils
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * Base of the app's web screens: one WebView with the page bridges, file chooser, downloads,
 * sign-in and push hooks. Subclasses switch the behaviours below on or off.
 */
open class WebActivity : ComponentActivity() {
    /**
     * The layout must contain a view with webViewId whose parent is a ViewGroup, because onCreate
     * adds the overlays to that parent.
     */
    open val layoutId: Int get() = R.layout.activity_blank
    open val webViewId: Int get() = R.id.Webview
    /** Test mode lets the page be inspected with WebView debugging. */
    open val isTestMode: Boolean get() = false
    /** Calls [showContent] once the screen is built. */
    open val shouldLoadOnStart: Boolean get() = false
    /** Serves the page's static files through the web cache. */
    open val isCacheEnabled: Boolean get() = false
    /** Covers the page with the splash overlay until it has loaded. */
    open val isSplashEnabled: Boolean get() = false
    /** Back goes back inside the WebView while it has history. */
    open val handleBack: Boolean get() = true

    /**
     * When off, the WebView gets no page bridges.
     */
    open fun usesJsBridge() = true
    /**
     * When on, onCreate runs checkForUpdate, which does nothing without an update URL.
     */
    open fun checksForUpdate() = true
    /** Links the WebView cannot open (intent:, tel:, market: …) go to other apps. */
    open fun allowsExternalLinks() = true
    /** Attribution events (Adjust) are delivered to this screen's page. */
    open fun tracksAttribution() = true
    /**
     * When on, every onCreate logs a Firebase app_launch event.
     */
    open fun reportsLaunch() = true
    /**
     * The action bar and fitsSystemWindows padding are off unless a subclass turns them on.
     */
    open fun shouldShowToolbar() = false
    open fun shouldAdjustPadding() = false

    lateinit var webView: WebView
    lateinit var overlayView: View
    lateinit var progressOverlay: LoadingOverlay
    lateinit var permissionLauncher: ActivityResultLauncher<String>
    lateinit var signInLauncher: ActivityResultLauncher<Intent>
    /**
     * Main-looper handler for posting work to the UI thread, such as the push permission request.
     */
    val handler = Handler(Looper.getMainLooper())
    val pendingAction = PendingAction()

    @JvmField var targetUrl: String? = null
    /**
     * While true, each startPlayFlow clears the WebView cache, including disk files, before
     * loading.
     */
    @JvmField var clearCache = true
    /**
     * Used only when targetUrl is null, and decides whether the merchant URL loads instead.
     */
    @JvmField var useDefaultUrl = true
    /**
     * Name of the page function that receives a sign-in result; each sign-in entry point sets it
     * before starting.
     */
    @JvmField var loginCallback: String? = null
    /**
     * File the camera writes to. onActivityResult turns it into the picked Uri for request 3.
     */
    @JvmField var currentPhotoPath: String? = null
    /** Continues the camera flow once an earlier photo is handled: what 1 = it was deleted. */
    @JvmField val currentPhotoData = Handler(Looper.getMainLooper()) { message ->
        if (message.what == 1) currentPhotoPath = null
        // Whatever the message, the camera opens again with a fresh file path.
        openCamera()
        true
    }
    /**
     * The page waits for one answer on this callback. Results, a permission denial and a cancelled
     * chooser each answer it and then clear it.
     */
    var fileCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // A layout without this id throws here.
        webView = findViewById<WebView>(webViewId)!!
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            ActivityResultHandler(this, 1).onActivityResult(it)
            // A denied permission also shows the hint with a way to the app settings.
            if (!it) showSettingsDialog()
        }
        signInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            ActivityResultHandler(this, 0).onActivityResult(it)
        }
        // The overlays are added after the WebView in the same parent, so they draw on top of it.
        val root = webView.parent as ViewGroup
        overlayView = View(this)
        overlayView.setBackgroundResource(R.color.bg_light)
        // The splash stays up until onPageFinished hides it.
        overlayView.visibility = if (isSplashEnabled) View.VISIBLE else View.GONE
        root.addView(overlayView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        progressOverlay = LoadingOverlay(this)
        root.addView(progressOverlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setUpWebView()
        if (shouldShowToolbar()) actionBar?.show() else actionBar?.hide()
        adjustLayout()
        // Makes this WebView the app's attribution target, replacing whichever screen set it
        // before.
        if (tracksAttribution()) AppTestApp.instance.webView = webView
        if (reportsLaunch()) FirebaseAnalytics.getInstance(this).logEvent("app_launch", Bundle())
        if (checksForUpdate()) checkForUpdate()
        // Runs last, so bridges, clients and overlays are in place before the first request.
        if (shouldLoadOnStart) showContent(isNetworkConnected())
    }

    private fun setUpWebView() {
        // This is a process-wide WebView setting, so the last screen created sets it for all of
        // them.
        WebView.setWebContentsDebuggingEnabled(isTestMode)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Set before any load, so the first request already carries the app's user agent.
            userAgentString = UrlUtils.userAgent
        }
        if (usesJsBridge()) {
            // The activity is passed twice, and the page reaches this bridge as window.Android.
            webView.addJavascriptInterface(GoogleLoginBridge(this, this), "Android")
            // Each bridge is exposed under its own name, e.g. window.OpenBridge.
            webView.addJavascriptInterface(OpenBridge(this), "OpenBridge")
            webView.addJavascriptInterface(CloseBridge(this), "CloseBridge")
            webView.addJavascriptInterface(LogBridge(this), "LogBridge")
            webView.addJavascriptInterface(TextBridge(this), "TextBridge")
            webView.addJavascriptInterface(StatusBarBridge(this), "StatusBarBridge")
        }
        webView.webViewClient = PageClient()
        webView.webChromeClient = ChooserClient()
        webView.setDownloadListener(DownloadStarter(this))
        webView.setOnLongClickListener(ImageLongClickListener(this))
    }

    /** Shows the page; the launcher screen first checks the network. */
    open fun showContent(isWifi: Boolean) = startPlayFlow()

    /** Loads [targetUrl] (or, with [useDefaultUrl], the merchant URL). */
    open fun startPlayFlow() {
        // Falls back to the merchant URL only when useDefaultUrl is set. With neither available,
        // nothing loads.
        val url = targetUrl ?: (if (useDefaultUrl) AppTestApp.merchantUrl else null) ?: return
        // The cache is cleared before the load, so the new page starts from an empty cache.
        if (clearCache) webView.clearCache(true)
        webView.loadUrl(url)
    }

    /** Lets the content make room for the system bars; called again after rotation. */
    open fun adjustLayout() {
        // fitsSystemWindows on the WebView's parent makes it pad for the system bars, and
        // requestApplyInsets applies the change at once.
        val root = webView.parent as View
        root.fitsSystemWindows = shouldAdjustPadding()
        root.requestApplyInsets()
    }

    /**
     * True for any active connected network, not just Wi-Fi. A missing service gives false.
     */
    fun isNetworkConnected(): Boolean {
        val manager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through the page history first. With handleBack off or no history, the
        // activity handles it.
        if (handleBack && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    /** Asks the update endpoint for the newest version and offers it when it differs. */
    private fun checkForUpdate() {
        // Without an update URL there is no check and no thread.
        val url = AppTestApp.latestUpdateUrl ?: return
        // A new thread, because a blocking network call on the UI thread is not allowed.
        Thread {
            try {
                // use closes the response once the body is read. A null body ends the check.
                val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body?.string() }
                val json = JSONObject(body ?: return@Thread)
                val version = json.optString("version")
                val link = json.optString("url")
                // Any different version text triggers the offer, older or newer; a server answer
                // of 1.2 against an app at 1.3 still offers 1.2.
                if (version.isNotEmpty() && link.isNotEmpty() && version != AppTestApp.version) {
                    // Back on the UI thread, since the dialog must be shown there.
                    runOnUiThread { showUpdateDialog(version, link) }
                }
            } catch (e: Exception) {
                // Network and JSON errors are only logged, and the screen carries on.
                Logger.e("update check failed", e)
            }
        }.start()
    }

    private fun showUpdateDialog(version: String, link: String) {
        val builder = DialogBuilder(this)
        // The title string takes the new version as its format argument.
        builder.params.title = getString(R.string.update_title, version)
        builder.params.positiveButtonText = getText(R.string.update_button)
        builder.params.positiveButtonListener = android.content.DialogInterface.OnClickListener { _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
        builder.params.negativeButtonText = getText(R.string.update_later)
        builder.params.negativeButtonListener = DismissListener(0)
        builder.create().show()
    }

    /** After a push-permission denial: the hint, with a way to the app's settings. */
    private fun showSettingsDialog() {
        val builder = DialogBuilder(this)
        builder.params.message = getText(R.string.push_permission_hint)
        builder.params.positiveButtonText = getText(R.string.push_settings)
        builder.params.positiveButtonListener = OpenSettingsListener(this)
        builder.params.negativeButtonText = getText(R.string.image_cancel)
        builder.params.negativeButtonListener = DismissListener(0)
        builder.create().show()
    }

    open fun openCamera() {
        // The app-specific pictures directory. mkdirs creates it on first use.
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        dir?.mkdirs()
        val file = File(dir, "photo_" + System.currentTimeMillis() + ".jpg")
        currentPhotoPath = file.absolutePath
        // The camera app writes through a content Uri from the app's FileProvider. The authority
        // is the package name plus ".fileprovider" and must match the provider in the manifest.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Request code 3 is what onActivityResult reads back as a camera result.
        startActivityForResult(intent, 3)
    }

    /** Downloads the image on the calling thread and saves it as PNG under DCIM/Camera. */
    open fun url2bitmap(url: String) {
        try {
            // A blocking network read, so callers must run this off the UI thread. decodeStream
            // gives null for data that is not an image; compress then throws, and the catch
            // handles it.
            val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            // Shared DCIM/Camera, so the picture appears with the device's camera photos.
            val dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + File.separator + "Camera")
            dir.mkdirs()
            val file = File(dir, System.currentTimeMillis().toString() + ".png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The saved file goes to ActionRunnable 6 on the UI thread.
            runOnUiThread(ActionRunnable(this, file, 6))
        } catch (e: Exception) {
            Logger.e("save image from url failed", e)
            runOnUiThread(DelayedAction(this, 5))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only chooser request codes 1, 3 and 4 answer fileCallback, and 3 is the camera.
        if (requestCode != 1 && requestCode != 3 && requestCode != 4) return
        // A cancelled pick gives null, telling the page no file was chosen. A camera result uses
        // the saved path, since the photo was written to the EXTRA_OUTPUT file.
        val picked = if (resultCode != RESULT_OK) null else if (requestCode == 3) {
            currentPhotoPath?.let { Uri.fromFile(File(it)) }
        } else {
            data?.data
        }
        fileCallback?.onReceiveValue(picked?.let { arrayOf(it) })
        // Cleared so a later result cannot answer a callback that was already answered.
        fileCallback = null
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request 3 is the camera permission; other codes are ignored here.
        if (requestCode != 3) return
        // An empty result array means the request was interrupted, and it is treated as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            fileCallback?.onReceiveValue(null)
            fileCallback = null
        }
    }

    /** Hands the page its push token: `window.<callback>('<token>')`. */
    open fun generateFcmToken(callback: String?) {
        // The listener is scoped to this activity, so it is removed when the activity stops.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this) { task ->
            val value = if (task.isSuccessful) task.result else "Failure: " + StringEscapeUtils.escapeEcmaScript(task.exception.toString())
            // On failure, the exception text is escaped for a JavaScript string, so a quote in it
            // cannot end the quoted argument.
            webView.loadUrl("javascript:window.$callback('$value')")
        }
    }

    /** Asks for the notification permission where the system needs it. */
    open fun requestPushPermission() {
        // Posted rather than run directly, so it runs after the current UI work.
        handler.post(DelayedAction(this, 0))
    }

    /** Signs in through an OAuth provider; the token goes to `window.<appId>`. */
    open fun oauthLogin(provider: String?, appId: String?) {
        // Stored before sign-in starts, so it is set when the result listeners run.
        loginCallback = appId
        FirebaseAuth.getInstance().startActivityForSignInWithProvider(this, provider)
            .addOnSuccessListener(this, TaskSuccessListener(this, 1))
            .addOnFailureListener(this, FailureScriptListener(this, 0))
    }

    /** Facebook sign-in through its OAuth provider; the token goes to `window.<callbackUri>`. */
    open fun facebookLogin(callbackUri: String?) {
        // Same ordering as oauthLogin, with the provider fixed to facebook.com.
        loginCallback = callbackUri
        FirebaseAuth.getInstance().startActivityForSignInWithProvider(this, "facebook.com")
            .addOnSuccessListener(this, TaskSuccessListener(this, 2))
            .addOnFailureListener(this, FailureScriptListener(this, 1))
    }

    /** Re-shows the page state after a retry: the loading overlay, or the retry dialog offline. */
    inner class PendingAction {
        /**
         * Checks the network afresh on each retry.
         */
        fun execute() = showContent(isNetworkConnected())
    }

    inner class PageClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val scheme = request.url.scheme
            // http and https stay in the WebView, and every other scheme is handled here.
            if (scheme == "http" || scheme == "https") return false
            if (allowsExternalLinks()) {
                try {
                    // URI_INTENT_SCHEME parses an intent: URI into its full Intent, and any other
                    // scheme becomes a VIEW intent for that Uri. When no app can take it, the
                    // error is only logged.
                    startActivity(Intent.parseUri(request.url.toString(), Intent.URI_INTENT_SCHEME))
                } catch (e: Exception) {
                    Logger.e("open external link failed", e)
                }
            }
            // True even with external links off, so the WebView never tries to load the scheme
            // itself.
            return true
        }

        /**
         * WebView calls this off the UI thread, so the cache's blocking network fetch is allowed
         * here.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
            if (isCacheEnabled) WebViewCacheInterceptorInst.getInstance().interceptRequest(request) else null

        override fun onPageFinished(view: WebView, url: String?) {
            // Both the loading overlay and the splash end when a page finishes.
            progressOverlay.pageFinished()
            overlayView.visibility = View.GONE
        }
    }

    /** The page's file input: camera, image or text file, chosen in a dialog. */
    inner class ChooserClient : WebChromeClient() {
        override fun onShowFileChooser(
            view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams
        ): Boolean {
            // Any earlier callback still pending gets null, so the page is not left waiting on it.
            fileCallback?.onReceiveValue(null)
            fileCallback = callback
            val builder = DialogBuilder(this@WebActivity)
            builder.params.positiveButtonText = getText(R.string.chooser_camera)
            builder.params.positiveButtonListener = DialogClickListener(this@WebActivity, 0)
            builder.params.negativeButtonText = getText(R.string.chooser_image)
            builder.params.negativeButtonListener = DialogClickListener(this@WebActivity, 1)
            builder.params.neutralButtonText = getText(R.string.chooser_file)
            builder.params.neutralButtonListener = DialogClickListener(this@WebActivity, 2)
            val dialog = builder.create()
            // DialogShowListener runs once the dialog is shown, when its buttons exist.
            dialog.setOnShowListener(DialogShowListener(this@WebActivity, dialog))
            // Back or a touch outside cancels the dialog, and the page then gets null.
            dialog.setOnCancelListener {
                fileCallback?.onReceiveValue(null)
                fileCallback = null
            }
            dialog.show()
            // True tells the WebView this screen takes the chooser and will answer the callback.
            return true
        }
    }

    companion object {
        @JvmStatic
        fun styleDialogButton(button: Button?) {
            // A dialog without a given button passes null, which is ignored.
            if (button == null) return
            button.isAllCaps = false
            button.setTextColor(button.context.getColor(R.color.colorPrimary))
        }

        @JvmStatic
        fun startGoogleLogin(host: WebActivity, id: String?) {
            // Stored before launching, so it is set when the sign-in result reaches
            // signInLauncher's callback.
            host.loginCallback = id
            host.signInLauncher.launch(GoogleSignIn.getSignInIntent(host, null))
        }
    }
}
