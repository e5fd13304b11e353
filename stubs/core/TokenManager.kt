// Stand-in for Facebook SDK's AccessTokenManager (renamed): the current token, kept in memory.
package core

import java.util.concurrent.atomic.AtomicBoolean

class TokenManager private constructor() {
    val refreshing = AtomicBoolean(false)
    var currentToken: AuthToken? = null
        private set

    /**
     * saveToCache is ignored; nothing persists.
     */
    fun setCurrentToken(token: AuthToken?, saveToCache: Boolean) {
        currentToken = token
    }

    companion object {
        private val instance = TokenManager()
        val companion: Companion get() = this

        fun getInstance(): TokenManager = instance
    }
}
