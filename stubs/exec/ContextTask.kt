// Stand-in for androidx.profileinstaller's delayed install step (not served): there is no
// baseline profile to write here, so running it does nothing.
package exec

import android.content.Context

class ContextTask(val context: Context, val code: Int) : Runnable {
    override fun run() {}
}
