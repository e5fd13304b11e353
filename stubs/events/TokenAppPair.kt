// Stand-in for Facebook SDK's AccessTokenAppIdPair (renamed).
package events

data class TokenAppPair(val accessToken: String?, val applicationId: String?)
