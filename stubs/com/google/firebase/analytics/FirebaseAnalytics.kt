// Stand-in for Firebase Analytics' FirebaseAnalytics (not served): keeps the logged events in a list.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    /** Every logged event in order: name to parameters. */
    @JvmField
    val events: MutableList<Pair<String, Bundle?>> = java.util.Collections.synchronizedList(ArrayList())

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
