// Stand-in for Firebase Auth's GetTokenResult (not served): the user's id token.
package com.google.firebase.auth

class GetTokenResult(val token: String?)
