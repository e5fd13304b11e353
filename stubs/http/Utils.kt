// Stand-in for Retrofit's Utils (renamed).
package http

object Utils {
    /** Rethrows errors the VM cannot recover from. */
    fun throwIfFatal(t: Throwable) {
        if (t is VirtualMachineError || t is ThreadDeath || t is LinkageError) throw t
    }
}
