// Stand-in for an outside receiver's intent handler (renamed).
package receiver

import android.content.Intent

fun interface IntentHandler {
    fun handle(intent: Intent)
}
