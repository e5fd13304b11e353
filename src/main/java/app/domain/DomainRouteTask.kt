/*
 * Runs one blocking route request when its CompletableFuture calls get, and returns the response
 * body or null; the races in DomainRouteResolver treat null as a failed domain. Type 0 tests a
 * cached domain and accepts a body only if its route list still contains that domain. Any other
 * type, used for backup domains, accepts any body. Exceptions are caught and turned into null, so
 * the future itself completes normally.
 */
package app.domain

import bean.BaseResponse
import bean.DomainBean
import bean.DomainRoute
import java.text.MessageFormat
import logging.Logger
import report.ErrorReporter
import retrofit2.Call
import java.util.function.Supplier

class DomainRouteTask(
    private val request: Call<BaseResponse<DomainRoute>>,
    private val domain: DomainBean,
    private val type: Int
) : Supplier<BaseResponse<DomainRoute>?> {

    override fun get(): BaseResponse<DomainRoute>? = when (type) {
        0 -> {
            try {
                val response = request.execute()
                // An unsuccessful response is only logged and reported here. Retrofit leaves
                // body() null for it, so this branch then returns null.
                if (!response.isSuccessful) {
                    val message =
                        MessageFormat.format(
                            "Domain route test failed: {0}, response: {1}",
                            domain.domain,
                            DomainRouteResolver.formatResponse(response)
                        )
                    Logger.d(message)
                    ErrorReporter.report(message)
                }
                val domainRoute = response.body()
                if (domainRoute != null) {
                    val list = domainRoute.data.domainList
                    // Example: testing a.com against a reply that lists only b.com reports a.com
                    // as removed and returns null.
                    if (DomainRouteResolver.containsDomain(domain.domain, list)) {
                        domainRoute
                    } else {
                        val message =
                            MessageFormat.format(
                                "Domain: {0} already be removed from domainRoute",
                                domain.domain
                            )
                        ErrorReporter.report(message)
                        null
                    }
                } else {
                    null
                }
            } catch (e: Exception) {
                // An exception in a type 0 test is only logged, not passed to ErrorReporter.
                Logger.e("Domain route failed: " + domain.domain, e)
                null
            }
        }
        else -> {
            try {
                val response = request.execute()
                // As with type 0, a failed response is reported but processing continues to
                // body().
                if (!response.isSuccessful) {
                    val message =
                        MessageFormat.format(
                            "Get Backup domain route failed: {0} response: {1}",
                            domain.domain,
                            DomainRouteResolver.formatResponse(response)
                        )
                    Logger.d(message)
                    ErrorReporter.report(message)
                }
                // The body is returned as is, which is null after an unsuccessful response.
                response.body()
            } catch (x: Exception) {
                val message = MessageFormat.format(
                    "Get Backup domain route failed: {0} reason: {1}",
                    domain.domain, x.localizedMessage
                )
                Logger.e(message, x)
                ErrorReporter.report(message)
                null
            }
        }
    }
}
