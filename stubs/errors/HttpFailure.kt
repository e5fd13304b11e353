// Stand-in for Retrofit's HttpException (renamed).
package errors

import net.ApiResponse

class HttpFailure(@JvmField val response: ApiResponse) : RuntimeException("HTTP " + response.raw.code)
