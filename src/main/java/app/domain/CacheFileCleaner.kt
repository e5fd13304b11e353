package app.domain

import app.mixed.callbacks.MultiTypeHolder
import java.io.File
import k4.r_2
import kotlinx.coroutines.withContext

/**
 * 删除缓存文件，再切到 [r_2.a] 调度器处理删除结果。
 */
suspend fun cleanCacheFile(holder: MultiTypeHolder) {
    // primary must be a String path; any other type throws ClassCastException.
    val cacheFile = File(holder.primary as String)
    // Deletion runs in the caller's context. Only the result handling switches dispatcher.
    val fileExists = cacheFile.exists() && cacheFile.delete()
    withContext(r_2.a) {
        clearCache(holder, fileExists)
    }
}
