// Stand-in for Firebase Auth's reCAPTCHA-config fetch exception (not served).
package auth

class RecaptchaConfigException(message: String?) : Exception(message)
