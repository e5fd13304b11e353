// Stand-in for reCAPTCHA's Recaptcha entry point (not served): each executed action gets a fresh token.
package com.google.android.recaptcha

import android.app.Application
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object Recaptcha {
    @JvmStatic
    fun getTasksClient(application: Application, siteKey: String): Task<RecaptchaTasksClient> =
        Tasks.forResult(object : RecaptchaTasksClient {
            override fun executeTask(action: RecaptchaAction): Task<String> = Tasks.forResult(UUID.randomUUID().toString())
        })
}
