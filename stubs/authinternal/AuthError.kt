// Stand-in for Firebase Auth's FirebaseAuthException (renamed).
package authinternal

class AuthError(message: String) : Exception(message)
