// Stand-in for Facebook SDK's InternalAppEventsLogger (renamed): events are queued through ActionRunnable 28.
package events

import android.content.Context
import android.os.Bundle
import app.dispatch.ActionRunnable
import core.Sdk
import core.TokenManager

class EventLogger(context: Context, private val applicationId: String?) {
    fun logEvent(name: String, parameters: Bundle?) = enqueue(name, parameters)

    /**
     * The SDK marks implicitly logged events, but here they are queued just as logEvent does.
     */
    fun logImplicitly(name: String, parameters: Bundle?) = enqueue(name, parameters)

    private fun enqueue(name: String, parameters: Bundle?) {
        val pair = TokenAppPair(TokenManager.companion.getInstance().currentToken?.token, applicationId ?: Sdk.getApplicationId())
        EventQueue.executor.execute(ActionRunnable(pair, LoggedEvent(name, parameters), 28))
    }
}
