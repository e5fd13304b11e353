// Stand-in for Retrofit's Converter (renamed).
package http

interface Converter {
    fun convert(value: Any?): Any?
}
