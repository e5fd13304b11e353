// Stand-in for Firebase Messaging's FirebaseMessaging (not served): the token is made once per run.
package com.google.firebase.messaging

import app.dispatch.ActionRunnable
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID

class FirebaseMessaging private constructor() {
    private var token: String? = null

    @Synchronized
    fun blockingGetToken(): String = token ?: UUID.randomUUID().toString().also { token = it }

    /** The token task, completed through ActionRunnable 21 on the calling thread. */
    fun getToken(): Task<String> {
        val source = TaskCompletionSource<String>()
        ActionRunnable(this, source, 21).run()
        return source.task
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
