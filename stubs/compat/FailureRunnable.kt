// Stand-in for androidx's font-failure callback runnable (renamed); kind 0 reports a failed font request.
package compat

import fonts.FontCallback

class FailureRunnable(private val callback: FontCallback, private val reason: Int, private val kind: Int) : Runnable {
    override fun run() = callback.onFontRetrievalFailed(reason)
}
