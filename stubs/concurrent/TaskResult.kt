// Stand-in for Play services' internal task implementation (renamed): the served TaskCompletionSource does the same work.
package concurrent

import com.google.android.gms.tasks.TaskCompletionSource

typealias TaskResult = TaskCompletionSource<Any?>
