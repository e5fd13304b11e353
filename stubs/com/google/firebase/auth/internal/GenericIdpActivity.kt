// Stand-in for Firebase Auth's GenericIdpActivity (not served).
package com.google.firebase.auth.internal

import android.app.Activity

class GenericIdpActivity : Activity()
