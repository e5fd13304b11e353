// Stand-in for Firebase Auth's reCAPTCHA config response (not served).
package com.google.android.gms.internal.firebase_auth_api

class zzafn(private val recaptchaKey: String?) {
    /** The reCAPTCHA Enterprise key resource, "projects/<p>/keys/<siteKey>". */
    fun zza(): String? = recaptchaKey
}
