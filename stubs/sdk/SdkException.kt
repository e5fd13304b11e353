// Stand-in for Facebook SDK's FacebookException (renamed).
package sdk

open class SdkException(message: String?) : RuntimeException(message)
