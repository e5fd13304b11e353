// Stand-in for Kotlin's KotlinNullPointerException as Retrofit throws it (renamed).
package core

class NullValueException(message: String?) : NullPointerException(message)
