// Stand-in for Facebook SDK's AppEvent (renamed).
package events

import android.os.Bundle

class LoggedEvent(val name: String, val parameters: Bundle?)
