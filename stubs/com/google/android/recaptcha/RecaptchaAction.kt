// Stand-in for reCAPTCHA's RecaptchaAction (not served).
package com.google.android.recaptcha

class RecaptchaAction(@JvmField val action: String)
