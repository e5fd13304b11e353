// Stand-in for Google Sign-In's GoogleSignInOptions (not served): asks for an id token for this server client id.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions(@JvmField val serverClientId: String?)
