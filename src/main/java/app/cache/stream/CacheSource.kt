package app.cache.stream

import C4.B_2
import C4.D_2
import C4.i_2
import C4.j_2
import C4.k_2
import C4.u_2

import java.io.IOException
import java.util.concurrent.TimeUnit

class CacheSource(
    @JvmField val source: k_2,
    @JvmField val editor: o4.f_2,
    cacheSink: u_2
): B_2 {

    @JvmField
    var closed: Boolean = false

    @JvmField
    val cacheSink: j_2 = cacheSink

    override fun c(): D_2 {
        return source.c()
    }

    @Throws(IOException::class)
    override fun close() {
        // Only an unfinished write is aborted; the upstream source is closed on every call.
        if (!closed && !p4.c_2.h(this, TimeUnit.MILLISECONDS)) {
            closed = true
            editor.a()
        }
        source.close()
    }

    override fun v(sink: i_2, byteCount: Long): Long {
        val bytesRead: Long
        try {
            // Always reads up to 8192 bytes, regardless of byteCount.
            bytesRead = source.v(sink, 8192L)
        } catch (e: IOException) {
            if (!closed) {
                // Setting closed stops a later close() from aborting the editor a second time.
                closed = true
                editor.a() // Reading failed; abort the cache write.
            }
            throw e
        }

        if (bytesRead == -1L) {
            if (!closed) {
                // Setting closed here means close() will not abort an entry whose body was fully
                // read.
                closed = true
                cacheSink.close() // The cache response is complete!
            }
            return -1
        }

        sink.F(cacheSink.b(), sink.b - bytesRead, bytesRead)
        cacheSink.r()
        return bytesRead
    }
}
