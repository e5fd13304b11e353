// Stand-in for the Gson instance a converter uses (renamed): strictness 0 = unset, 1 lenient, 2 legacy strict, 3 strict.
package json

class JsonEngine(val strictness: Int = 0)
