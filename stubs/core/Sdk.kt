// Stand-in for Facebook SDK's FacebookSdk (renamed).
package core

import android.content.Context

class Sdk private constructor() {
    companion object {
        @JvmField
        val INSTANCE = Sdk()
        @Volatile
        private var appContext: Context? = null
        @Volatile
        private var appId: String? = null

        @JvmStatic
        fun sdkInitialize(context: Context, applicationId: String?) {
            appContext = context.applicationContext
            appId = applicationId
        }

        @JvmStatic
        fun getApplicationContext(): Context = checkNotNull(appContext) { "The SDK has not been initialized" }

        @JvmStatic
        fun getApplicationId(): String? = appId

        @JvmStatic
        fun isEventUsageLimited(context: Context): Boolean =
            context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                .getBoolean("limitEventUsage", false)
    }
}
