// Stand-in for Facebook SDK's ViewIndexer request builder (renamed).
package indexing

import core.ApiRequest
import org.json.JSONObject
import support.Requests

object IndexingRequests {
    fun build(tree: String, accessToken: String?, applicationId: String?): ApiRequest =
        Requests.newPostRequest(accessToken, "$applicationId/app_indexing",
            JSONObject().put("tree", tree).put("platform", "android").put("request_type", "app_indexing"), null)
}
