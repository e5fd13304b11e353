package handler

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** A Handler that also serves as an Executor: execute posts to its looper. */
class MainHandler(looper: Looper) : Handler(looper), Executor {
    override fun execute(command: Runnable) {
        // post always queues, so the command runs later on the looper's thread, never inline.
        post(command)
    }
}
