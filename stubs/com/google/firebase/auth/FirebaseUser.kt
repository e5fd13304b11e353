// Stand-in for Firebase Auth's FirebaseUser (not served): holds the id token it was signed in with.
package com.google.firebase.auth

import auth.AuthResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser(@JvmField val idToken: String?) {
    /** getIdToken: the user's token. */
    fun d(): Task<AuthResult> = Tasks.forResult(AuthResult(idToken))
}
