// Stand-in for Gson's JsonReader (renamed): the served reader with numbered tokens and strictness.
package jsonreader

import com.google.gson.stream.JsonReader
import java.io.Reader

class JsonTokenReader(input: Reader) {
    val reader = JsonReader(input)

    /** 1 lenient, 2 legacy strict, 3 strict (Gson 2.10 only knows lenient or not). */
    var strictness: Int = 2
        set(value) {
            field = value
            reader.isLenient = value == 1
        }

    /** The next token, numbered from 1 in JsonToken order (10 = end of document). */
    fun peek(): Int = reader.peek().ordinal + 1
}
