// Stand-in for Facebook SDK's Utility.buildUri (not served).
package sdk

import android.net.Uri
import android.os.Bundle

object UriUtils {
    /** https://<authority><path> with the bundle's String values as query parameters. */
    @JvmStatic
    fun buildUri(authority: String?, path: String?, params: Bundle?): Uri {
        val builder = Uri.Builder().scheme("https").authority(authority).path(path)
        params?.keySet()?.forEach { key ->
            val value = params.get(key)
            if (value is String) builder.appendQueryParameter(key, value)
        }
        return builder.build()
    }
}
