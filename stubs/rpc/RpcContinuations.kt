// Stand-in for Play services cloud messaging's result unwrapping (not served): a reply that is
// still a messenger handshake gives no result.
package rpc

import android.os.Bundle
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Tasks

object RpcContinuations {
    val unwrap = SuccessContinuation<Bundle?, Bundle?> { bundle ->
        Tasks.forResult(if (bundle != null && bundle.containsKey("google.messenger")) null else bundle)
    }
}
