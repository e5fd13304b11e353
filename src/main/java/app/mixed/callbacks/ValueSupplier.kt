package app.mixed.callbacks

/** Supplies the value it holds. */
interface ValueSupplier {
    /**
     * Backticks are needed because object is a Kotlin keyword. Java callers see object().
     */
    fun `object`(): Any?
}
