package bean

/** One route entry. The Int argument is the constructor marker the callers pass; it carries no value. */
class DomainBean(@Suppress("UNUSED_PARAMETER") marker: Int = 0) {
    /**
     * Null until Gson or a caller sets it.
     */
    var domain: String? = null
}
