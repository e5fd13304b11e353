// Stand-in for Firebase Auth's AuthResult (not served); a TokenResult so a user's token task reads as either.
package auth

class AuthResult(token: String?) : TokenResult(token)
