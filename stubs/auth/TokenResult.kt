// Stand-in for Firebase Auth's GetTokenResult (not served): the user's id token.
package auth

open class TokenResult(@JvmField val token: String?)
