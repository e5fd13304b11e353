// Stand-in for Kotlin's ResultKt.createFailure (renamed).
package results

object ResultFailures {
    @JvmStatic
    fun create(exception: Throwable): Any? = Result.failure<Any?>(exception)
}
