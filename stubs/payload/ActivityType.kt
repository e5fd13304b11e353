// Stand-in for Facebook SDK's GraphAPIActivityType (renamed).
package payload

enum class ActivityType(val eventName: String) { MOBILE_INSTALL_EVENT("MOBILE_APP_INSTALL") }
