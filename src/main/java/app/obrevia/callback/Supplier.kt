package app.obrevia.callback

/**
 * Represents a supplier of results.
 * Similar to Java's Supplier.
 *
 * @param R the type of results supplied by this supplier
 */
fun interface Supplier<R> : Function<R> {
    /**
     * As a fun interface, a Kotlin lambda converts to it directly.
     */
    fun get(): R

}
