// Stand-in for androidx.core's ContentInfoCompat.Compat (not served as called).
package viewsupport

import android.content.ClipData
import android.view.ContentInfo

interface ContentInfoWrapper {
    fun getClipData(): ClipData
    fun getFlags2(): Int
    fun getContentInfo(): ContentInfo
    fun getSource2(): Int
}
