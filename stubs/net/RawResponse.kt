// Stand-in for OkHttp's Response as Retrofit receives it (renamed).
package net

class RawResponse(val code: Int, val body: ResponseBody?)
