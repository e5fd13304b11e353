/*
 * Opens the cached response body for a URL from a disk cache directory. It returns null when the
 * URL is empty, either entry file is missing, or any exception is thrown. The metadata file is
 * scanned for a gzip content encoding. When one is found, the body is returned through a
 * decompressing stream; otherwise the raw file stream is returned. The caller must close the
 * returned stream.
 */
package prod.apptest.com.webview.utils

import okio.BufferedSource
import okio.ByteString.Companion.encodeUtf8
import okio.GzipSource
import okio.buffer
import okio.source

import android.text.TextUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.InputStream

object OKHttpFile {

    private const val ENTRY_METADATA = 0
    private const val ENTRY_BODY = 1

    @JvmStatic
    fun getCacheFile(cache: File, url: String?): InputStream? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        val urlString = url.toString()
        // The key is the lowercase hex MD5 of the URL's UTF-8 bytes, always 32 characters.
        val key = urlString.encodeUtf8().md5().hex()
        // Cache entries are stored as "<md5>.0" (headers) and "<md5>.1" (body).
        val file0 = File(cache.absolutePath, "$key.0")
        val file1 = File(cache.absolutePath, "$key.1")
        if (!file0.exists() || !file1.exists()) {
            return null
        }
        try {
            var gzip = false
            val reader = BufferedReader(FileReader(file0), 1024)
            var tmpStr = reader.readLine()
            while (tmpStr != null) {
                // This is a plain substring test on each line, so the first line containing both
                // words anywhere marks the body as gzip.
                if (tmpStr.contains("Content-Encoding") && tmpStr.contains("gzip")) {
                    gzip = true
                    break
                }
                tmpStr = reader.readLine()
            }
            reader.close()
            val inputStream = FileInputStream(file1)
            return if (gzip) {
                // Body is gzip-encoded: wrap it in a decompressing source.
                val source: BufferedSource = GzipSource(inputStream.source()).buffer()
                source.inputStream()
            } else {
                inputStream
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception has been printed.
        return null
    }
}
