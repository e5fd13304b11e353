// Stand-in for an obfuscated Firebase Messaging value source (not served): a() computes the value.
package com.google.firebase.messaging

import java.util.concurrent.Callable

class m_2(private val compute: Callable<*>) {
    fun a(): Any? = compute.call()
}
