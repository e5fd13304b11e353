// Stand-in for androidx.core's CancellationSignal.OnCancelListener (renamed).
package cancel

interface CancelListener {
    fun onStart()
}
