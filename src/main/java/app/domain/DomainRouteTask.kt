package app.domain

import bean.BaseResponse
import bean.DomainBean
import bean.DomainRoute
import java.text.MessageFormat
import log.Logger
import report.ErrorReporter

/**
 * Wraps one domain-route request for a worker thread. type 0 is a speed test of a listed domain;
 * any other value fetches from a backup domain.
 */
class DomainRouteTask(
    private val request: R4.c_2<BaseResponse<DomainRoute>>,
    private val domain: DomainBean,
    private val type: Int
) : P3.a_2<BaseResponse<DomainRoute>?> {

    /**
     * Every failure path returns null rather than throwing, so the polling loop treats null as
     * "this domain failed".
     */
    override fun get(): BaseResponse<DomainRoute>? = when (type) {
        0 -> {
            try {
                val response = request.a()
                // A non-success status is only logged and reported. The body is still inspected
                // below.
                if (!response.a.i()) {
                    val message =
                        MessageFormat.format(
                            "Domain route test failed: {0}, response: {1}",
                            domain.domain,
                            DomainRouteResolver.formatResponse(response)
                        )
                    Logger.d(message)
                    ErrorReporter.report(message)
                }
                val domainRoute = response.b
                if (domainRoute != null) {
                    val list = domainRoute.data.domainList
                    // A response is accepted only if the queried domain is still in the returned
                    // list. If it has been dropped, the route is rejected even though the server
                    // answered.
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
                Logger.e("Domain route failed: " + domain.domain, e)
                null
            }
        }
        else -> {
            // Backup requests return the body as-is, with no membership check, because a backup
            // host is not expected to be in the list.
            try {
                val response = request.a()
                if (!response.a.i()) {
                    val message =
                        MessageFormat.format(
                            "Get Backup domain route failed: {0} response: {1}",
                            domain.domain,
                            DomainRouteResolver.formatResponse(response)
                        )
                    Logger.d(message)
                    ErrorReporter.report(message)
                }
                response.b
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
