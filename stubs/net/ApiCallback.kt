// Stand-in for Retrofit's Callback (renamed).
package net

interface ApiCallback {
    fun onResponse(call: ApiCall, response: ApiResponse)
    fun onCallFailure(call: ApiCall, t: Throwable)
}
