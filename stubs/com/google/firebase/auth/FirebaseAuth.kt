// Stand-in for Firebase Auth's FirebaseAuth (not served): local sign-in, no server.
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    /** The current user, null until a sign-in succeeds. */
    var currentUser: FirebaseUser? = null

    /** The user's token is the credential's id token (else its access token). */
    fun signInWithCredential(credential: GoogleAuthCredential): Task<AuthResult> {
        val token = credential.idToken ?: credential.accessToken
            ?: return Tasks.forException(IllegalArgumentException("Must specify an idToken or an accessToken."))
        val user = FirebaseUser(token)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    /**
     * Sign-in through an OAuth provider ("apple.com", ...). No provider page is shown: the stand-in
     * signs in at once and issues a fresh id token; an empty provider id fails.
     */
    fun startActivityForSignInWithProvider(activity: Activity, providerId: String?): Task<AuthResult> {
        try {
            Preconditions.checkNotEmpty(providerId, "provider id cannot be null or empty")
        } catch (e: IllegalArgumentException) {
            return Tasks.forException(e)
        }
        val user = FirebaseUser(UUID.randomUUID().toString())
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        /**
         * This works with no default app set up, whereas FirebaseAuth.getInstance throws
         * IllegalStateException then.
         */
        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
