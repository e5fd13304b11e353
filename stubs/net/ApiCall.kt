// Stand-in for Retrofit's Call (renamed).
package net

import common.HttpRequest

interface ApiCall {
    fun request(): HttpRequest
}
