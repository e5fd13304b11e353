// Stand-in for Retrofit/OkHttp's response body (renamed).
package body

open class ResponseContent
