// Stand-in for an outside serial executor (renamed): tasks run one at a time, in order, on [executor].
package exec

import app.dispatch.ActionRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor

class OrderedExecutor(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.add(ActionRunnable(this, command, 23))
        if (active == null) scheduleNext()
    }

    @Synchronized
    fun scheduleNext() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
