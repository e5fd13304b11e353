// Stand-in for Facebook SDK's FacebookException (renamed).
package core

open class SdkException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
