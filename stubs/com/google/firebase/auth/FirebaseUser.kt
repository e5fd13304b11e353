// Stand-in for Firebase Auth's FirebaseUser (not served): holds the id token it was signed in with.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser(@JvmField val idToken: String?) {
    /** The user's token; there is no server to refresh it from. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))
}
