// Stand-in for the JDK's CompletableFuture executor choice (obfuscated names X5_Activity uses).
package O3

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.ForkJoinPool
import java.util.function.Supplier

object DirectExecutor {
    @JvmField
    val INSTANCE: Executor = ForkJoinPool.commonPool()
}

object TaskExecutors {
    /** The common pool only runs async work when it has more than one thread. */
    @JvmField
    val directAllowed = ForkJoinPool.getCommonPoolParallelism() > 1

    @JvmField
    val fallbackExecutor = Executor { Thread(it).start() }

    @JvmStatic
    fun <T> call(executor: Executor, task: Supplier<T>): CompletableFuture<T> = CompletableFuture.supplyAsync(task, executor)
}
