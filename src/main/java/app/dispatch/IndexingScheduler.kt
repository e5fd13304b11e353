package app.dispatch

import core.ApiRequest
import java.util.Timer

/** Sends the view tree for indexing (ActionRunnable 1 schedules it, 2 sends changed trees). */
class IndexingScheduler {
    @Volatile
    var timer: Timer? = null
    @Volatile
    var lastDigest: String? = null

    /** A tree counts as sent, and its digest as the last one, only when the request succeeds. */
    fun sendRequest(request: ApiRequest, digest: String?) {
        // On failure lastDigest keeps its old value, so an unchanged tree still differs from it
        // and is sent again.
        if (request.executeAndWait().error == null) {
            lastDigest = digest
        }
    }

    companion object {
        const val TAG = "IndexingScheduler"
    }
}
