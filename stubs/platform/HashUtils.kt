// Stand-in for Facebook SDK's hash helper (renamed): the hex digest, or null for an unknown algorithm.
package platform

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {
    fun hash(algorithm: String, bytes: ByteArray): String? = try {
        MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }
    } catch (e: NoSuchAlgorithmException) {
        null
    }
}
