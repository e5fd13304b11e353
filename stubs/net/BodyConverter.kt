// Stand-in for Retrofit's Converter (renamed).
package net

interface BodyConverter {
    fun findOptional(body: Any?): Any?
}
