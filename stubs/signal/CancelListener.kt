// Stand-in for androidx's CancellationSignal.OnCancelListener (renamed).
package signal

fun interface CancelListener {
    fun onCancel()
}
