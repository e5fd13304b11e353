// Stand-in for Facebook SDK's GraphRequest.newPostRequest (renamed).
package support

import core.ApiRequest
import core.BatchCallback
import org.json.JSONObject

object Requests {
    fun newPostRequest(accessToken: String?, graphPath: String, graphObject: JSONObject?, callback: BatchCallback?) =
        ApiRequest(accessToken, graphPath, graphObject, callback)
}
