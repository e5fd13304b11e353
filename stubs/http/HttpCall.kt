// Stand-in for Retrofit's OkHttpCall (renamed).
package http

import net.RawResponse

class HttpCall(private val responseConverter: Converter) : Call {
    @Volatile
    private var canceled = false

    fun cancel() {
        canceled = true
    }

    override fun isCanceled(): Boolean = canceled

    /** A 2xx body goes through the converter; other codes and 204/205 give a response without a body. */
    fun parseResponse(raw: RawResponse): Response {
        if (raw.code !in 200..299 || raw.code == 204 || raw.code == 205) {
            // Unlike Retrofit, error bodies are not kept.
            raw.body?.close()
            return Response(raw, null)
        }
        return Response(raw, responseConverter.convert(raw.body))
    }
}
