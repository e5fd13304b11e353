// Stand-in for Firebase Measurement's feature flags (not served).
package measurement

class MeasurementFlags(val name: String, val defaultValue: Boolean) {
    companion object {
        @JvmField
        val TRIGGER_RETRY = MeasurementFlags("measurement.rb.attribution.retry_disposition", false)
        @JvmField
        val TRIGGER_ERROR_CLASSIFICATION = MeasurementFlags("measurement.rb.attribution.error_classification", false)
    }
}
