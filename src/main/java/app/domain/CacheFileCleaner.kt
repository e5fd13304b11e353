package app.domain

import android.os.Handler
import app.mixed.callbacks.MultiTypeHolder
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * 删除缓存文件，再切到 [Dispatchers.Main] 调度器处理删除结果。
 */
suspend fun cleanCacheFile(holder: MultiTypeHolder) {
    // slotA must be a String path; any other type throws ClassCastException.
    val cacheFile = File(holder.slotA as String)
    // Deletion runs in the caller's context. Only the result handling switches dispatcher.
    val fileExists = cacheFile.exists() && cacheFile.delete()
    withContext(Dispatchers.Main) {
        clearCache(holder, fileExists)
    }
}

/** The coroutine body DialogClickListener launches; the completion argument is unused. */
class CacheFileCleaner(private val holder: MultiTypeHolder, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = cleanCacheFile(holder)
}

/** Tells the photo handler whether the earlier photo was deleted (what 1) or not (what 0). */
fun clearCache(holder: MultiTypeHolder, deleted: Boolean) {
    (holder.slotB as Handler).sendEmptyMessage(if (deleted) 1 else 0)
}
