// Stand-in for kotlinx-coroutines' CancellableContinuation as Retrofit resumes it (renamed).
package coroutines

import kotlin.coroutines.Continuation

/** Resumes [delegate] with a value, or with a failure made by results.ResultFailures. */
class PendingContinuation(private val delegate: Continuation<Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun resumeWith(value: Any?) {
        delegate.resumeWith(if (value is Result<*>) value as Result<Any?> else Result.success(value))
    }
}
