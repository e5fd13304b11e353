// Stand-in for Retrofit's Call (renamed).
package http

interface Call {
    fun isCanceled(): Boolean
}
