// Stand-in for FIDO's result callback that completes a task (not served).
package credentialclient

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource

class TaskResultCallback(private val source: TaskCompletionSource<Any?>) {
    fun onResult(status: Status, result: Any?) {
        if (status.isSuccess) source.setResult(result) else source.setException(ApiException(status))
    }
}
