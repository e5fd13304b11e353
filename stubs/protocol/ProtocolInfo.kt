// Stand-in for Facebook SDK's ServerProtocol (not served).
package protocol

object ProtocolInfo {
    val instance: ProtocolInfo get() = this

    @JvmStatic
    fun getApiVersion(): String = "v16.0"
}
