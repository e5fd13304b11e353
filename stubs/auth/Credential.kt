// Stand-in for Firebase Auth's GoogleAuthCredential (not served).
package auth

class Credential(@JvmField val idToken: String?, @JvmField val accessToken: String?)
