// Stand-in for Facebook SDK's GraphRequest (renamed).
package core

import org.json.JSONObject

class ApiRequest(
    val accessToken: String?,
    val graphPath: String,
    val graphObject: JSONObject?,
    val callback: BatchCallback?
) {
    /** There is no Graph server here: the request completes at once without an error. */
    fun executeAndWait(): ApiResponse {
        val response = ApiResponse(this, null)
        callback?.onCompleted(response)
        return response
    }
}
