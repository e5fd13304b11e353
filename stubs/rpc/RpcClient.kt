// Stand-in for Play services cloud messaging's Rpc (not served): without Google Play services
// there is no messaging service to send to, as the real client reports.
package rpc

import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

open class RpcClient {
    open fun send(data: Bundle): Task<Bundle?> = Tasks.forException(IOException("MISSING_INSTANCEID_SERVICE"))
}
