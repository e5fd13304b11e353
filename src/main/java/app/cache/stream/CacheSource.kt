/*
 * Copies every byte read from the upstream source into a cache sink, so a response body is stored
 * in a DiskLruCache entry while it is being consumed. Reaching end of stream closes the cache
 * sink, and a read failure aborts the editor instead. The closed flag makes sure only one of these
 * happens. If close cannot drain the rest within 100 ms, the partial entry is aborted.
 */
package app.cache.stream

import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.discard
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Source
import okio.Timeout

import java.io.IOException
import java.util.concurrent.TimeUnit

class CacheSource(
    @JvmField val source: BufferedSource,
    @JvmField val editor: DiskLruCache.Editor,
    cacheSink: BufferedSink
): Source {

    @JvmField
    var closed: Boolean = false

    @JvmField
    val cacheSink: BufferedSink = cacheSink

    override fun timeout(): Timeout {
        return source.timeout()
    }

    @Throws(IOException::class)
    override fun close() {
        // discard drains this source through read, so a successful drain reaches end of stream and
        // completes the cache entry.
        if (!closed && !discard(100, TimeUnit.MILLISECONDS)) {
            closed = true
            editor.abort()
        }
        source.close()
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytesRead: Long
        try {
            bytesRead = source.read(sink, byteCount)
        } catch (e: IOException) {
            if (!closed) {
                closed = true
                editor.abort() // Reading failed; abort the cache write.
            }
            throw e
        }

        if (bytesRead == -1L) {
            if (!closed) {
                closed = true
                cacheSink.close() // The cache response is complete!
            }
            return -1
        }

        // The new bytes sit at the tail of sink. For example, if sink held 10 bytes and 5 were
        // read, 5 bytes are copied starting at offset 10.
        sink.copyTo(cacheSink.buffer, sink.size - bytesRead, bytesRead)
        // Writes only full segments to the cache file, leaving any partial segment buffered.
        cacheSink.emitCompleteSegments()
        return bytesRead
    }
}
