// Stand-in for Google Sign-In's GoogleSignInResult (not served).
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Status

class GoogleSignInResult(@JvmField val account: GoogleSignInAccount?, @JvmField val status: Status)
