// Stand-in for R8's int-enum values() helper (renamed).
package enums

object EnumSupport {
    /** The ordinals 1..count of an int-backed enum. */
    @JvmStatic
    fun ordinals(count: Int): IntArray = IntArray(count) { it + 1 }
}
