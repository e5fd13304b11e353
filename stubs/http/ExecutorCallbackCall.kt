// Stand-in for Retrofit's ExecutorCallbackCall (renamed): callbacks of [delegate] run on [callbackExecutor].
package http

import java.util.concurrent.Executor

class ExecutorCallbackCall(val callbackExecutor: Executor, val delegate: HttpCall) : Call {
    override fun isCanceled(): Boolean = delegate.isCanceled()
}
