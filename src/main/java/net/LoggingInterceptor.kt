package net

import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each request and its outcome through the app logger; [id] tells the callers' clients apart. */
class LoggingInterceptor(private val id: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        Logger.info("http[{}] --> {} {}", id, request.method, request.url)
        try {
            val response = chain.proceed(request)
            // Elapsed nanoseconds divided by 1,000,000 give whole milliseconds. E.g. 12,345,678 ns
            // logs 12 ms.
            Logger.info("http[{}] <-- {} {} ({} ms)", id, response.code, request.url, (System.nanoTime() - start) / 1000000)
            return response
        } catch (e: Exception) {
            Logger.info("http[{}] <-- failed {}: {}", id, request.url, e.toString())
            // Rethrown, so the caller still sees the failure; only the log line is added.
            throw e
        }
    }
}
