// Stand-in for Facebook SDK's LoginLogger (renamed).
package login

import android.content.Context
import events.EventLogger

class LoginEventLogger(context: Context, applicationId: String?) {
    val eventsLogger = EventLogger(context, applicationId)
}
