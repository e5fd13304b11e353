/*
 * Streams an HTTP download to a file on a worker thread while the UI thread shows progress and the
 * result. The caller must set dialog, activity and url before run, because they are lateinit.
 * Progress is posted in whole megabytes, and only when the megabyte count changes. The dialog is
 * closed on success and on failure.
 */
package download

import android.app.ProgressDialog
import android.os.Environment
import android.webkit.URLUtil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import webview.DelayedAction
import webview.WebActivity

/** Downloads [url] into the app's Downloads dir, showing MB progress in [dialog]. */
class DownloadRunnable(@JvmField val code: Int) : Runnable {
    lateinit var dialog: ProgressDialog
    lateinit var activity: WebActivity
    lateinit var url: String

    override fun run() {
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            // Integer division in megabytes, so a file under 1 MB gives a max of 0, and so does an
            // unknown length of -1.
            val totalMb = (conn.contentLengthLong / MB).toInt()
            activity.runOnUiThread { dialog.max = totalMb }
            val name = URLUtil.guessFileName(url, conn.getHeaderField("Content-Disposition"), conn.contentType)
            val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name)
            conn.inputStream.use { input ->
                file.outputStream().use { out ->
                    val buf = ByteArray(8192)
                    var done = 0L
                    var shownMb = 0
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        val mb = (done / MB).toInt()
                        // Posting only on a change means about 20 UI posts for a 20 MB file,
                        // rather than one for every 8 KB read.
                        if (mb != shownMb) {
                            shownMb = mb
                            activity.runOnUiThread { dialog.progress = mb }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            activity.runOnUiThread(DelayedAction(activity, 5))
        } finally {
            // Runs after both success and failure, so the dialog is closed either way.
            activity.runOnUiThread { dialog.dismiss() }
        }
    }

    private companion object {
        const val MB = 1024L * 1024L
    }
}
