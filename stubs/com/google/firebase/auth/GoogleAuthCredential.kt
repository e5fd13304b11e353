// Stand-in for Firebase Auth's GoogleAuthCredential (not served).
package com.google.firebase.auth

class GoogleAuthCredential(@JvmField val idToken: String?, @JvmField val accessToken: String?)
