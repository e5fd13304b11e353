// Stand-in for androidx.core's FontProvider content-query wrapper (not served as called).
package provider

import android.database.Cursor
import android.net.Uri

interface ProviderQuery {
    fun queryProvider(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor?
    fun close()
}
