// Stand-in for Retrofit's Response with its raw OkHttp response (renamed).
package net

class ApiResponse(@JvmField val raw: Raw, @JvmField val body: Any?) {
    class Raw(@JvmField val code: Int) {
        fun isSuccessful() = code in 200..299
    }
}
