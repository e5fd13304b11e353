// Stand-in for Gson's TypeAdapter (renamed): reads through the served Gson adapter.
package json

import jsonreader.JsonTokenReader

class TypeAdapter(private val delegate: com.google.gson.TypeAdapter<*>) {
    fun read(reader: JsonTokenReader): Any? = delegate.read(reader.reader)
}
