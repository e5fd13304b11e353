// Stand-in for Firebase Auth's RecaptchaActivity (not served).
package com.google.firebase.auth.internal

import android.app.Activity

class RecaptchaActivity : Activity()
