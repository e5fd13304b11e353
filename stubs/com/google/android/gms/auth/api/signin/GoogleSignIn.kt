// Stand-in for Google Sign-In's GoogleSignIn client (not served). The sign-in screen is not rebuilt:
// the intent names an action no activity here handles; its result Intent carries the extras
// "googleSignInStatus" (Status) and "googleSignInAccount" (GoogleSignInAccount).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"

    /** The sign-in intent asking for an id token for [serverClientId]. */
    @JvmStatic
    fun getSignInIntent(context: Context, serverClientId: String?): Intent {
        return Intent(ACTION_SIGN_IN).setPackage(context.packageName).putExtra("serverClientId", serverClientId)
    }
}
