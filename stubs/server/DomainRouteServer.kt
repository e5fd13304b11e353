// Stand-in for the merchant's domain-route server: answers the DomainRouteApi path and serves /m/index.html.
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * Listens on 127.0.0.1:[port] (0 picks a free port, see [boundPort]). GET /api/app/domainRoute
 * answers `{"data":{"domainList":[{"domain":...}]}}` with [routes], or [errorStatus] when set.
 */
class DomainRouteServer(private val port: Int, private val routes: List<String>, private val errorStatus: Int? = null) {
    private var server: HttpServer? = null

    val boundPort: Int get() = server!!.address.port

    fun start(): DomainRouteServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/api/app/domainRoute") { ex ->
            if (errorStatus != null) send(ex, errorStatus, "text/plain", "error $errorStatus")
            else send(ex, 200, "application/json", routeJson())
        }
        s.createContext("/m/index.html") { ex ->
            send(ex, 200, "text/html", "<!DOCTYPE html><html><head><title>AppTest</title></head><body><h1>AppTest</h1></body></html>")
        }
        s.createContext("/") { ex -> send(ex, 404, "text/plain", "not found") }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun routeJson(): String =
        Gson().toJson(mapOf("data" to mapOf("domainList" to routes.map { mapOf("domain" to it) })))

    private fun send(ex: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
