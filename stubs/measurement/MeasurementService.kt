// Stand-in for Firebase Measurement's service with its log channels (not served).
package measurement

import android.util.Log

class MeasurementService {
    private val channels = Channels()

    fun logger(): Channels = channels

    class Channels {
        @JvmField val debug = LogChannel(Log.DEBUG)
        @JvmField val verbose = LogChannel(Log.VERBOSE)
        @JvmField val info = LogChannel(Log.INFO)
        @JvmField val serviceError = LogChannel(Log.ERROR)
        @JvmField val internalError = LogChannel(Log.ERROR)
        @JvmField val clientError = LogChannel(Log.ERROR)
        @JvmField val serviceWarning = LogChannel(Log.WARN)
        @JvmField val internalWarning = LogChannel(Log.WARN)
        @JvmField val clientWarning = LogChannel(Log.WARN)
    }
}
