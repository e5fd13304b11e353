// Stand-in for OkHttp's ResponseBody.BomAwareReader (renamed): a byte-order mark picks the charset.
package net

import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset
import okhttp3.internal.readBomAsCharset
import okio.BufferedSource

class BomAwareReader(private val source: BufferedSource, private val charset: Charset) : Reader() {
    private var closed = false
    private var delegate: Reader? = null

    override fun read(cbuf: CharArray, off: Int, len: Int): Int {
        if (closed) throw IOException("Stream closed")
        val reader = delegate ?: InputStreamReader(source.inputStream(), source.readBomAsCharset(charset)).also { delegate = it }
        return reader.read(cbuf, off, len)
    }

    override fun close() {
        closed = true
        delegate?.close() ?: source.close()
    }
}
