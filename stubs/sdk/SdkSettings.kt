// Stand-in for Facebook SDK's FacebookSdk settings (not served).
package sdk

import android.content.Context
import core.Sdk

object SdkSettings {
    /** The dialog authority. */
    @JvmStatic
    fun getAuthority(): String = "m.facebook.com"

    /** The same FacebookSdk as core.Sdk. */
    @JvmStatic
    fun getApplicationContext(): Context = Sdk.getApplicationContext()
}
