// Stand-in for Play services' direct executor (not served).
package rpc

import java.util.concurrent.Executor

object RpcExecutors {
    val direct = Executor { it.run() }
}
