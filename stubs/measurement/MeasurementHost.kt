// Stand-in for Firebase Measurement's host (not served): logger, flag config and app identity.
package measurement

class MeasurementHost(appId: String?) {
    @JvmField
    val logger = Logger()
    @JvmField
    val config = Config()
    private val identity = Identity(appId)

    fun identity() = identity

    /** Flag values: an override set here, else the flag's default. */
    class Config {
        val overrides = HashMap<String, Boolean>()

        fun isEnabled(appId: String?, flag: MeasurementFlags): Boolean = overrides[flag.name] ?: flag.defaultValue
    }

    class Identity(private val appId: String?) {
        fun getAppId(): String? = appId
    }

    companion object {
        fun ensureInitialized(component: Any?) {
            checkNotNull(component) { "Component not created" }
        }
    }
}
