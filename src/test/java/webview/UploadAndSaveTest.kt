/*
 * Tests the file chooser, long-press image saving and downloads in OpenWebActivity, several of
 * which finish on background threads. until polls the main looper with real sleeps and waits for
 * something visible: a deleted file, a started activity, a media-scan broadcast, a toast or a
 * closed dialog. choose calls the WebChromeClient's onShowFileChooser and presses one of the three
 * dialog buttons, and the page's result comes back through the picked field. Saved images are
 * found through the path in the latest ACTION_MEDIA_SCANNER_SCAN_FILE broadcast and are expected
 * under DCIM/Camera.
 */
package webview

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebChromeClient
import android.widget.ListView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import prod.apptest.com.R
import prod.apptest.com.activity.OpenWebActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadAndSaveTest {
    private val app = RuntimeEnvironment.getApplication()
    private val act = Robolectric.buildActivity(OpenWebActivity::class.java, Intent().putExtra("Url", "about:blank")).setup().get()
    /**
     * The folder where saved images are expected.
     */
    private val camDir = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")
    /**
     * Set by the chooser's value callback; a cancelled pick sets it to null.
     */
    private var picked: Array<Uri>? = null

    /** Runs the main looper until [done] holds; the work also runs on background threads. */
    private fun until(done: () -> Boolean) {
        // Gives up after 250 rounds with a 20 ms sleep each, about five seconds of waiting.
        repeat(250) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
        fail("timed out")
    }

    /** The page's file input opens the chooser dialog; [button] is pressed in it. */
    private fun choose(button: Int) {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = 0
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        // onShowFileChooser must return true, meaning the activity keeps the callback and will
        // answer it.
        assertTrue(shadowOf(act.webView).webChromeClient.onShowFileChooser(act.webView, { picked = it }, params))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun cameraDeletesEarlierPhotoThenStartsCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A leftover photo path from an earlier capture.
        val old = File(act.filesDir, "old.jpg").apply { writeText("x") }
        act.currentPhotoPath = old.path
        // The positive button is the camera choice.
        choose(DialogInterface.BUTTON_POSITIVE)
        // Deleting the old photo and starting the camera happen off the main thread, so the test
        // polls for both.
        until { !old.exists() && shadowOf(act).peekNextStartedActivityForResult() != null }
        val started = shadowOf(act).nextStartedActivityForResult
        // Camera capture uses request code 3, and a new photo path replaces the old one.
        assertEquals(3, started.requestCode)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        assertNotEquals(old.path, act.currentPhotoPath)
    }

    @Test fun cameraWithoutPermissionAsksForIt() {
        // Without the CAMERA permission, the positive button asks for it with the same code 3 and
        // does not start the camera.
        choose(DialogInterface.BUTTON_POSITIVE)
        val asked = shadowOf(act).lastRequestedPermission
        assertEquals(3, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.requestedPermissions)
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(act).nextStartedActivityForResult?.intent?.action)
    }

    @Test fun imageAndTextChoosersStartIntentsAndResultsReachPage() {
        val uri = Uri.parse("content://files/1")
        choose(DialogInterface.BUTTON_NEGATIVE)
        val image = shadowOf(act).nextStartedActivityForResult
        assertEquals(1, image.requestCode)
        assertEquals("image/*", image.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // The data URI of an OK result reaches the page's callback as a one-element array.
        shadowOf(act).receiveResult(image.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals(arrayOf(uri), picked)
        // The neutral button opens a text/plain picker with code 4, and cancelling it gives the
        // callback null.
        choose(DialogInterface.BUTTON_NEUTRAL)
        val text = shadowOf(act).nextStartedActivityForResult
        assertEquals(4, text.requestCode)
        assertEquals("text/plain", text.intent.type)
        shadowOf(act).receiveResult(text.intent, Activity.RESULT_CANCELED, null)
        assertNull(picked)
    }

    /** Saves [data] through the long-press option 0 and returns the file the scan names. */
    private fun save(data: String): File {
        // Counts the broadcasts first, so a scan sent by an earlier save is not taken for this
        // one.
        val scans = shadowOf(app).broadcastIntents.size
        // Calls the long-press menu's handler for item 0 directly, passing the data to save.
        ImageOptionClickListener(act, data, 0).onClick(Dialog(act), 0)
        until { shadowOf(app).broadcastIntents.size > scans }
        val scan = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        // The scan intent's file URI gives the path of the saved file.
        return File(scan.data!!.path!!)
    }

    @Test fun saveBase64WritesPngUnderCameraWithOrWithoutDataPrefix() {
        camDir.mkdirs()
        // The saved file must contain exactly these bytes after decoding.
        val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 0, 1, 127)
        val b64 = Base64.encodeToString(png, Base64.NO_WRAP)
        // The same bytes are saved twice: once with a data: URL prefix and once as bare base64.
        for (data in listOf("data:image/png;base64,$b64", b64)) {
            val file = save(data)
            assertEquals(camDir, file.parentFile)
            assertTrue(file.name.endsWith(".png"))
            assertArrayEquals(png, file.readBytes())
            assertEquals(act.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
            Thread.sleep(5)
        }
    }

    @Test fun badBase64ShowsFailureToast() {
        camDir.mkdirs()
        // A single base64 character is not a whole group and fails to decode, so the save ends
        // with the failure toast.
        ImageOptionClickListener(act, "data:image/png;base64,A", 0).onClick(Dialog(act), 0)
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(act.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast())
        // Nothing is written to the camera folder when the save fails.
        assertTrue(camDir.listFiles().isNullOrEmpty())
    }

    @Test fun longPressHitTypesAndSaveFromUrl() {
        // A 2x2 PNG served as the image behind the pressed element.
        val png = Buffer().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it.outputStream()) }
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(png))
            val listener = ImageLongClickListener(act)
            // Returns the long-press result; when a menu shows, it must list two items and close
            // after the chosen item is clicked.
            fun press(type: Int, item: Int): Boolean {
                shadowOf(act.webView).setHitTestResult(ShadowWebView.createHitTestResult(type, server.url("/a.png").toString()))
                val result = listener.onLongClick(act.webView)
                val dialog = ShadowDialog.getLatestDialog() as AlertDialog? ?: return result
                val list = shadowOf(dialog).view as ListView
                assertEquals(2, list.adapter.count)
                list.performItemClick(null, item, item.toLong())
                assertFalse(dialog.isShowing)
                return result
            }
            // Type 0 is consumed, returning true, without opening a menu.
            assertTrue(press(0, -1))
            // Type 9 returns false and opens no menu either, as the null check below confirms.
            assertFalse(press(9, -1))
            assertNull(ShadowDialog.getLatestDialog())
            // Type 8 shows the two-item menu, and clicking item 1 closes it.
            assertFalse(press(8, 1))
            // Type 5 with item 0 saves the served image, which ends in a scan broadcast for a
            // non-empty file under DCIM/Camera.
            assertFalse(press(5, 0))
            until { shadowOf(app).broadcastIntents.isNotEmpty() }
            val file = File(shadowOf(app).broadcastIntents.last().data!!.path!!)
            assertEquals(camDir, file.parentFile)
            assertTrue(file.length() > 0)
        }
    }

    @Test fun downloadWritesServedBytesAndEndsDialog() {
        // 40,000 bytes that run through every byte value, so any change in the written content
        // shows up.
        val body = ByteArray(40_000) { it.toByte() }
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(body)))
            // Only the URL, user agent and length are given; the content disposition and mimetype
            // are null.
            DownloadStarter(act).onDownloadStart(server.url("/files/data.bin").toString(), "ua", null, null, body.size.toLong())
            // The progress dialog is shown during the call and is expected to close when the
            // download ends.
            val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
            until { !dialog.isShowing }
            // The download must be the only file in the app's external Downloads folder and must
            // hold the served bytes.
            val file = act.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.listFiles()!!.single()
            assertArrayEquals(body, file.readBytes())
        }
    }
}
