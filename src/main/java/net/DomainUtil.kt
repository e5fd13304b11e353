package net

import android.net.Uri
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object DomainUtil {
    /**
     * hostOnly=true gives "scheme://host[:port]"; false gives the trimmed url itself. A url without
     * scheme and host gives "".
     */
    @JvmStatic
    fun getDomainName(url: String?, hostOnly: Boolean): String {
        val trimmed = url?.trim() ?: return ""
        val uri = Uri.parse(trimmed)
        if (uri.scheme == null || uri.host == null) return ""
        if (!hostOnly) return trimmed
        return uri.scheme + "://" + uri.host + if (uri.port != -1) ":" + uri.port else ""
    }

    /** A Retrofit on the domain's root with the Gson converter, request logging and 10 s timeouts. */
    @JvmStatic
    fun buildRetrofit(domain: String?): Retrofit {
        val client = OkHttpClient.Builder()
            .addInterceptor(LoggingInterceptor(1))
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .build()
        // Retrofit needs a base url ending in '/'. A domain without scheme or host yields "/",
        // which baseUrl rejects by throwing.
        return Retrofit.Builder()
            .baseUrl(getDomainName(domain, true) + "/")
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .client(client)
            .build()
    }
}
