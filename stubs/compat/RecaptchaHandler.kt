// Stand-in for Firebase Auth's reCAPTCHA config holder (renamed): the config and the client task per tenant.
package compat

import appcore.AppInstance
import authinternal.RecaptchaFactory
import com.google.android.gms.internal.firebase_auth_api.zzafn
import com.google.android.gms.tasks.Task
import com.google.android.recaptcha.RecaptchaTasksClient

class RecaptchaHandler(val app: AppInstance, val factory: RecaptchaFactory) {
    var config: zzafn? = null
    val clients = HashMap<String?, Task<RecaptchaTasksClient>>()
}
