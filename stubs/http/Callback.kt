// Stand-in for Retrofit's Callback (renamed).
package http

interface Callback {
    fun onResponse(call: Call, response: Response)
    fun onFailure(call: Call, t: Throwable)
}
