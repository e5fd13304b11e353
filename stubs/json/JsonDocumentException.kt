// Stand-in for Gson's JsonIOException (renamed).
package json

class JsonDocumentException(message: String?) : RuntimeException(message)
