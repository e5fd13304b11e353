// Stand-in for Firebase Auth's sign-in failure reporter (not served): the activity ends as canceled.
package com.google.android.gms.internal.firebase_auth_api

import android.app.Activity

object zzacl {
    @JvmStatic
    fun zzb(activity: Activity, applicationId: String?) {
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
