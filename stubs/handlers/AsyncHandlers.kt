// Stand-in for androidx's Handler.createAsync helper (renamed).
package handlers

import android.os.Handler
import android.os.Looper

object AsyncHandlers {
    fun create(looper: Looper): Handler = Handler.createAsync(looper)
}
