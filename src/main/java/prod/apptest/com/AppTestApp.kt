/*
 * Application class whose startup reads build settings from the manifest metadata into shared
 * static fields. It also builds the WebView user agent, sets up toasts and a WebView resource
 * cache interceptor, and starts AppsFlyer, Adjust and OpenInstall when their keys are set.
 * attachBaseContext runs first and, on Android P and later, gives each non-main process its own
 * WebView data directory and clears a stuck WebView lock file. onCreate then fills the companion
 * fields, derives preference keys from the merchant name, and clears the cached route list and
 * last URL when the stored version differs from the current one. saveList and saveLastUrl write
 * those cached values with access timestamps, and they rely on onCreate having set prefs and the
 * keys first.
 */
package prod.apptest.com

import util.UrlUtils

import loading.LoadingConfig

import webconfig.WebConfig

import device.DeviceId

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.webkit.WebSettings
import android.webkit.WebView

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.appsflyer.AppsFlyerLib
import com.fm.openinstall.OpenInstall
import com.google.gson.Gson
import com.hjq.toast.ToastUtils

import java.io.File
import java.io.RandomAccessFile
import java.util.Date
import java.util.HashSet
import java.util.Locale

import tracking.ActivityTracker
import tracking.AttributionListener

import org.apache.commons.lang3.StringUtils

import prod.apptest.com.webview.CacheType
import prod.apptest.com.webview.WebViewCacheInterceptor
import prod.apptest.com.webview.WebViewCacheInterceptorInst
import prod.apptest.com.webview.config.CacheExtensionConfig

import logging.Logger

class AppTestApp : Application() {
    var webView: WebView? = null
    /**
     * Holds the package's metadata bundle. It stays null until onCreate loads it.
     */
    var appInfo: ApplicationInfo? = null
    /**
     * Set in onCreate. saveList, saveLastUrl and the version check dereference it with !!, so they
     * must not run before that.
     */
    var prefs: SharedPreferences? = null

    /**
     * Several of these starting values are overwritten in onCreate before the config is handed to
     * WebConfig. loadingShow ends up false and loadingTimeOutSeconds ends up 0.
     */
    val loadingConfig = LoadingConfig().apply {
        loadingShow = true
        loadingDarkMode = -1
        loadingStyle = -1
        loadingTimeOutMillisSeconds = -1L
        isHideWhenPageFinished = true
        labLoadPageStart = "加载中..."
        labLoadPageFinished = "加载成功"
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // setDataDirectorySuffix exists only from Android P, where WebView refuses to share one
        // data directory between processes of the same app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                var processName: String? = null
                var processNameSuffix: String? = ""
                val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
                val runningAppProcesses = activityManager.runningAppProcesses
                val pid = Process.myPid()
                // Matches this process's pid in the running-process list to get its name. If
                // nothing matches, processName stays null.
                for (processInfo in runningAppProcesses) {
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName
                        break
                    }
                }
                // The main process keeps an empty suffix and checks the default app_webview
                // directory. A process such as "pkg:remote" gets the WebView suffix "pkg:remote",
                // and the lock check gets "_pkg:remote" so its path matches the suffixed
                // directory.
                if (!TextUtils.equals(context.packageName, processName)) {
                    processNameSuffix = "_"
                    // If no process name was found, the package name is used instead, giving the
                    // suffix "_" plus the package name.
                    if (TextUtils.isEmpty(processName)) {
                        processName = context.packageName
                    }
                    processNameSuffix += processName
                    WebView.setDataDirectorySuffix(processName.toString())
                }
                checkWebViewLock(context, processNameSuffix.toString())
            } catch (e: Exception) {
                // Any failure here is only logged, so startup goes on with default WebView
                // settings.
                Logger.e("webview setDataDirectorySuffix failure", e)
            }
        }
    }

    override fun onCreate() {
        // Assigned before anything else so code running later in startup can reach the application
        // through instance.
        instance = this
        super.onCreate()

        try {
            appInfo = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.e("Load build args failed", e)
            // Returning here skips all later setup, including prefs and the preference keys, so
            // every companion field keeps its default.
            return
        }

        //全局配置加载弹窗
        loadingConfig.loadingShow = false
        loadingConfig.loadingTimeOutSeconds = 0
        loadingConfig.loadingDarkMode = -1
        loadingConfig.isHideWhenPageFinished = true
        WebConfig.loadingConfig = loadingConfig

        // 利用getSharedPreferences方法
        prefs =
            getSharedPreferences(getString(R.string.preference_key), MODE_PRIVATE)

        appInfo!!.metaData.getString("appName")
        merchant = appInfo!!.metaData.getString("merchant")
        merchantUrl = appInfo!!.metaData.getString("merchant_url", "")
        version = appInfo!!.metaData.getString("version")
        backupDomain = appInfo!!.metaData.getString("backupDomain")
        // isSingleLine is true only when the integer metadata is exactly 1. A missing entry counts
        // as 0.
        isSingleLine = 1 == appInfo!!.metaData.getInt("isSingleLine", 0)

        // The value is lowercased and trimmed, and "0" means unset. For example, " 0 " becomes "0"
        // and then "".
        affiliateCode = appInfo!!.metaData.getString("affiliateCode", "")?.lowercase(Locale.getDefault())?.trim()
        affiliateCode = affiliateCode?.trim()
        if (affiliateCode == "0") {
            affiliateCode = ""
        }

        // "0" is the default and acts as the marker for a disabled SDK in the checks further down.
        appsFlyerKey = appInfo!!.metaData.getString("APPSFLYER_KEY", "0")
        adjustAppToken = appInfo!!.metaData.getString("ADJUST_APP_TOKEN", "0")
        openInstallKey = appInfo!!.metaData.getString("com.openinstall.APP_KEY", "0")
        deviceType = appInfo!!.metaData.getInt("device", 1)
        agentName = appInfo!!.metaData.getString("AGENT_NAME")
        // fbPixelId, tid and adjustDefaultTracker are normalised the same way as affiliateCode:
        // trimmed, lowercased, and "0" mapped to "".
        fbPixelId = appInfo!!.metaData.getString("FB_PIXEL_ID")?.trim()?.lowercase(Locale.getDefault())?.trim()
        if (fbPixelId == "0") {
            fbPixelId = ""
        }
        tid = appInfo!!.metaData.getString("TID")?.trim()?.lowercase(Locale.getDefault())?.trim()
        if (tid == "0") {
            tid = ""
        }
        adjustDefaultTracker =
            appInfo!!.metaData.getString("ADJUST_DEFAULT_TRACKER")?.trim()?.lowercase(Locale.getDefault())?.trim()
        if (adjustDefaultTracker == "0") {
            adjustDefaultTracker = ""
        }
        // merchantAppName is copied from merchant and used in the update URL and the preference
        // keys. A null merchant makes the !! uses below throw.
        merchantAppName = merchant
        latestUpdateUrl =
            "https://" + merchantAppName + ".www.apphost.example/api/app/latest?os=android"
        Logger.tag = "AppShell_log";

        Logger.info("applicationId={}, packageName={}", "prod.app_2jltlbf6.com", applicationContext.packageName)

        Logger.info("merchantValue={}", merchant)
        Logger.info("merchant_urlValue={}", merchantUrl)
        Logger.info("merchant_appnames={}", merchantAppName)
        Logger.info("getupdata={}", latestUpdateUrl)
        Logger.info("backupDomain={}", backupDomain)

        Logger.info("affiliateCode={}", affiliateCode)
        Logger.info("device={}", deviceType)
        Logger.info("fbPixelId={}", fbPixelId)
        Logger.info("adjustDefaultTracker={}", adjustDefaultTracker)
        // DeviceId is constructed with this application before its static uuid is read.
        DeviceId(this)
        val uuid = DeviceId.uuid.toString()
        Logger.info("UUID={}", uuid)

        // 版本号
        val versionName = version
        // 版本号
        val versionCode = versionName
        // getDefaultUserAgent can throw; in that case the JVM's http.agent property is used
        // instead.
        val systemUA = try {
            WebSettings.getDefaultUserAgent(this)
        } catch (e: Exception) {
            System.getProperty("http.agent")
        }

        // 不可显示的字符转成 \\uXXXX 形式
        val uaBuilder = StringBuilder()
        for (ch in systemUA) {
            if (ch > '\u001f' && ch < '\u007f') {
                uaBuilder.append(ch)
            } else {
                uaBuilder.append(String.format("\\u%04x", ch.code))
            }
        }
        // The WebView marker "; wv" in the agent is replaced by "; xx-xx".
        val xx_ua = uaBuilder.toString().replace("; wv", "; xx-xx")

        // The final agent has the form "<escaped agent>/<brand> AppShellVer:<version>
        // UUID/<uuid>". versionCode is just the version string.
        val brand = Build.BRAND //手机的品牌

        //拼接UA
        UrlUtils.userAgent =
            xx_ua + "/" + brand + " AppShellVer:" + versionCode + " UUID/" + uuid


        ToastUtils.init(this)
        // 设置 Toast 的对齐方式和偏移矫正
        ToastUtils.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, resources.getDimensionPixelSize(R.dimen.toast_y_offset))
        // 设置默认样式（这里使用自定义布局）
        ToastUtils.setView(R.layout.base_id_toast)

        // 初始化各个 Key
        domainRouteCacheKey =
            joinWithUnderscore("cache", merchantAppName!!, "domainRoute")
        // Values use keys of the form cache_<merchant>_<name> and timestamps use
        // access_<merchant>_<name>. For example, merchant "abc" gives cache_abc_domainRoute and
        // access_abc_domainRoute.
        domainRouteTimeKey = joinWithUnderscore("access", merchantAppName!!, "domainRoute")

        lastUrlCacheKey = joinWithUnderscore("cache", merchantAppName!!, "lastUrl")
        lastUrlTimeKey = joinWithUnderscore("access", merchantAppName!!, "lastUrl")

        // 版本更新后清理路由缓存
        val cacheAppVersion = prefs!!.getString(KEY_APP_VERSION, "")!!
        val currentAppVersion =version
        // On first launch (nothing stored) or after a version change, the route list is reset to
        // "[]" and the last URL to "" with time -1. If version metadata is missing,
        // currentAppVersion is null, the comparison is false, and this clearing happens on every
        // launch.
        if (StringUtils.isEmpty(cacheAppVersion) || !currentAppVersion.equals(
                cacheAppVersion
            )
        ) {
            saveList(emptyList())
            saveLastUrl("", false)
        }
        // Stores the current version so the next launch compares against it.
        prefs!!.edit().putString(KEY_APP_VERSION, currentAppVersion).apply()

        //配置自动移除url的扩展名
        val cacheExtensionConfig = CacheExtensionConfig()
        cacheExtensionConfig
            .addExtension("json")
            .removeExtension("html")
            .removeExtension("htm")
            .removeExtension("swf")

        val builder: WebViewCacheInterceptor.Builder =
            WebViewCacheInterceptor.Builder(this)
        // The cache lives in cacheDir/web_view_cache, is capped at 100 * 1024 * 1024 = 104,857,600
        // bytes, and uses 15-second connect and read timeouts. The builder is fully configured
        // before it is passed to init.
        builder.setCachePath(File(cacheDir, "web_view_cache"))
            .setCacheSize(100 * 1024 * 1024)
            .setConnectTimeoutSecond(15)
            .setReadTimeoutSecond(15)
            .setCacheExtensionConfig(cacheExtensionConfig) //去除一下 URL 的扩展名
            .setCacheType(CacheType.FORCE) //缓存拦截判断使用的缓存策略
            .setDebug(true)
        WebViewCacheInterceptorInst.getInstance().init(builder)

        //初始化 AppsFlyer
        if (appsFlyerKey != "0") {
            // The key is trimmed here, but the "0" check above uses the untrimmed value.
            AppsFlyerLib.getInstance().init(appsFlyerKey.trim(), null, this)
            AppsFlyerLib.getInstance().start(this)
        }

        // Adjust runs in the production environment, and the default tracker is set only when it
        // is non-blank.
        if (adjustAppToken != "0") {
            try {
                val config = AdjustConfig(
                    this,
                    adjustAppToken.trim(),
                    AdjustConfig.ENVIRONMENT_PRODUCTION
                )

                if (StringUtils.isNotBlank(adjustDefaultTracker)) {
                    config.setDefaultTracker(adjustDefaultTracker)
                }

                config.setLogLevel(LogLevel.WARN)//设置日志
                // Two separate AttributionListener instances receive the attribution-change and
                // session-success callbacks.
                config.setOnAttributionChangedListener(AttributionListener(this))
                config.setOnSessionTrackingSucceededListener(AttributionListener(this))
                Adjust.onCreate(config)
                // Activity tracking is registered only if Adjust setup got this far. Any exception
                // is swallowed, so startup continues without Adjust.
                registerActivityLifecycleCallbacks(ActivityTracker())
            } catch (exception: Exception) {
                // 忽略 Adjust 初始化异常
            }
        }

        // OpenInstall is pre-initialised only when the key is neither blank nor "0".
        if (openInstallKey.isNotBlank() && openInstallKey != "0") {
            Logger.info("OpenInstall.preInit: {}", openInstallKey)
            OpenInstall.preInit(applicationContext)
        }
        //OPPO适配问题 java.lang.Daemons$FinalizerWatchdogDaemon.stop()
        if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.contains("OPPO")) {
            try {
                // On devices whose model string contains "OPPO", reflection stops the finalizer
                // watchdog daemon, which otherwise kills the process when a finalizer runs too
                // long. Any Throwable, such as the class being absent on a runtime, is printed and
                // ignored.
                var c = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
                var m = c.superclass.getDeclaredMethod("stop")
                m.isAccessible = true
                var f = c.getDeclaredField("INSTANCE")
                f.isAccessible = true
                m.invoke(f.get(null))
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reads "gaid_<merchant>" from preferences. It returns "" when prefs is null or the value is
     * missing or blank.
     */
    val gaid: String
        get() = prefs?.getString("gaid_" + merchantAppName, "")?.let {
            StringUtils.defaultIfBlank(it, "")
        } ?: ""

    /**
     * Gson turns the list into JSON, so an empty list is stored as "[]" and null as "null". The
     * current epoch milliseconds go under the time key in a second, separate apply.
     */
    fun saveList(listData: List<Any?>?) {
        prefs!!.edit().putString(domainRouteCacheKey, Gson().toJson(listData)).apply()
        val currenTime = Date().getTime()
        prefs!!.edit().putLong(domainRouteTimeKey, currenTime).apply()
    }

    /**
     * When the flag is set the timestamp is written first. An empty or null value then overwrites
     * it with -1, so saveLastUrl("", true) leaves -1. The string itself is always stored.
     */
    fun saveLastUrl(map: String?, needUpdateAnalyticsId: Boolean) {
        if (needUpdateAnalyticsId) {
            val currenTime = Date().getTime()
            prefs!!.edit().putLong(lastUrlTimeKey, currenTime).apply()
        }
        if (StringUtils.isEmpty(map)) {
            prefs!!.edit().putLong(lastUrlTimeKey, -1).apply()
        }
        prefs!!.edit().putString(lastUrlCacheKey, map).apply()
    }

    companion object {
        /**
         * Preference key that holds the version seen on the previous launch.
         */
        const val KEY_APP_VERSION: String = "VERSION"

        // 配置商户信息
        var merchant: String? = null
        var merchantUrl: String = ""
        var merchantAppName: String? = null //商户APP名

        @JvmField var version: String? = null
        var latestUpdateUrl: String? = null

        var isSingleLine: Boolean = false

        /**
         * "0" means the SDK key is absent, and onCreate skips setup for that SDK.
         */
        var appsFlyerKey: String = "0"
        var adjustAppToken: String = "0"
        @JvmField var openInstallKey: String = "0"

        var backupDomain: String? = null
        /**
         * Set at the start of onCreate. Reading it earlier throws because it is lateinit.
         */
        lateinit var instance: AppTestApp


        /**
         * These keys stay null until onCreate derives them from merchantAppName.
         */
        var domainRouteCacheKey: String? = null
        var domainRouteTimeKey: String? = null
        var lastUrlCacheKey: String? = null
        var lastUrlTimeKey: String? = null

        var affiliateCode: String? = null
        var deviceType: Int = 1
        var agentName: String? = null
        var fbPixelId: String? = null
        var tid: String? = null
        var adjustDefaultTracker: String? = null

        /**
         * 用下划线连接
         */
        fun joinWithUnderscore(vararg strings: String): String {
            // A separator is added only between items. ("cache", "abc", "lastUrl") gives
            // "cache_abc_lastUrl", and no arguments give "".
            val joinedString = StringBuilder()
            for (i in strings.indices) {
                joinedString.append(strings[i])
                if (i != strings.size - 1) {
                    joinedString.append("_")
                }
            }
            return joinedString.toString()
        }

        /**
         * Builds <dataDir>/app_webview<suffix>/webview_data.lock. If that file exists, it tries to
         * take and release an exclusive lock on it.
         */
        private fun checkWebViewLock(context: Context, dataPath: String) {
            var newDataPath = dataPath
            val lockDataSourcePath = context.dataDir.absolutePath
            newDataPath = "/app_webview" + newDataPath
            val webDataLockSourcePath = "$lockDataSourcePath$newDataPath/webview_data.lock"
            val webDataLockFile = File(webDataLockSourcePath)
            if (webDataLockFile.exists()) {
                try {
                    RandomAccessFile(
                        webDataLockFile,
                        "rw"
                    ).use { randomAccessFile ->
                        val fileChannel = randomAccessFile.channel
                        // tryLock returns null when another process holds the lock, so close()
                        // then throws. That, or any I/O error, leads to the catch branch.
                        val lock = fileChannel.tryLock()
                        lock.close()
                    }
                } catch (e: Exception) {
                    // The lock file is replaced with a fresh empty one so WebView can lock it
                    // again.
                    deleteFile(webDataLockFile)
                }
            }
        }

        /**
         * 添加不截取参数的 URL
         *
         * @param url url
         */
        @JvmStatic
        fun addCleanUrl(url: String) {
            // Stores the URL after UrlUtils.getCleanURL normalises it, so repeated additions of
            // the same cleaned URL collapse into one entry.
            cleanUrlSet.add(UrlUtils.getCleanURL(url, true))
        }

        /**
         * Deletes the file and then recreates it empty. If deletion fails, the file is left as it
         * was.
         */
        private fun deleteFile(file: File) {
            if (file.exists()) {
                val delete = file.delete()
                if (delete) {
                    try {
                        if (!file.exists()) {
                            file.createNewFile()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Holds the cleaned URLs added through addCleanUrl.
         */
        val cleanUrlSet: HashSet<String> = HashSet()
    }
}
