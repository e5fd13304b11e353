package prod.apptest.com.webview

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/** App-wide holder of the web cache interceptor, set up by AppTestApp and used by the WebViewClient. */
class WebViewCacheInterceptorInst private constructor() {
    private var interceptor: WebViewCacheInterceptor? = null

    /**
     * Calling init again replaces the interceptor with one built from the new builder.
     */
    fun init(builder: WebViewCacheInterceptor.Builder) {
        interceptor = builder.build()
    }

    /**
     * Before init there is no interceptor, so every request returns null and the WebView loads it
     * itself.
     */
    fun interceptRequest(request: WebResourceRequest?): WebResourceResponse? =
        interceptor?.interceptRequest(request)

    companion object {
        private val instance = WebViewCacheInterceptorInst()

        @JvmStatic
        fun getInstance(): WebViewCacheInterceptorInst = instance
    }
}
