// Stand-in for Firebase Measurement's queued trigger URI (not served).
package measurement

class TriggerUri(@JvmField val uri: String, @JvmField val timestamp: Long, @JvmField val source: Int)
