// Stand-in for Facebook SDK's GraphResponse (renamed).
package core

class ApiResponse(val request: ApiRequest, val error: SdkException?)
