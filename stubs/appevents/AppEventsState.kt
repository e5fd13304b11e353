// Stand-in for Facebook SDK's AppEventsLogger companion state (renamed): the one current instance.
package appevents

class AppEventsState private constructor() {
    companion object {
        val current = AppEventsState()
    }
}
