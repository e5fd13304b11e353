// Stand-in for Facebook SDK's GraphRequest.Callback (renamed).
package core

fun interface BatchCallback {
    fun onCompleted(response: ApiResponse)
}
