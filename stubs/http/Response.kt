// Stand-in for Retrofit's Response (renamed).
package http

import net.RawResponse

class Response(val raw: RawResponse, val body: Any?) {
    fun isSuccessful(): Boolean = raw.code in 200..299
}
