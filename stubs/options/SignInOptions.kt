// Stand-in for Google Sign-In's GoogleSignInOptions (not served): asks for an id token for this server client id.
package options

class SignInOptions(@JvmField val serverClientId: String?)
