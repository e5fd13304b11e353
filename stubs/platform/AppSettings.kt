// Stand-in for Facebook SDK's FetchedAppSettings (renamed).
package platform

class AppSettings(val tooltipEnabled: Boolean, val tooltipText: String?)
