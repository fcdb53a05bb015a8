package app.obrevia.callback

/**
 * Represents a function that accepts two arguments and produces a result.
 * Similar to Java's BiFunction.
 *
 * @param P1 the type of the first argument to the function
 * @param P2 the type of the second argument to the function
 * @param R the type of the result produced by this transformer
 */
fun interface BiTransformer<P1, P2, R> : Function<R> {
    /**
     * Single abstract method; a two-argument lambda converts to BiTransformer.
     */
    fun applyBoth(p1: P1, p2: P2): R
}
