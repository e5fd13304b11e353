// Stand-in for Firebase Measurement's consent sources, each with its one-character symbol (not served).
package measurement

enum class ConsentSource(@JvmField val symbol: Char) {
    UNSET('0'), MANIFEST('3'), INITIALIZATION('4'), API('5'), TCF('7')
}
