// Stand-in for OkHttp's ResponseBody with its cached reader (renamed): wraps the served body.
package net

import java.io.Closeable
import java.io.Reader
import java.nio.charset.Charset
import okio.BufferedSource

class ResponseBody(private val delegate: okhttp3.ResponseBody) : Closeable {
    var reader: Reader? = null

    fun source(): BufferedSource = delegate.source()

    fun charset(): Charset = delegate.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8

    override fun close() = delegate.close()
}
