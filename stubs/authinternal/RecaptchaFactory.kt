// Stand-in for Firebase Auth's reCAPTCHA client factory (renamed; no member is called).
package authinternal

class RecaptchaFactory
