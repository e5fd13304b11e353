// Stand-in for Firebase Auth's token manager holding the refresher (not served).
package authstate

import auth.TokenRefreshScheduler

class TokenManager(@JvmField val refresher: TokenRefreshScheduler)
