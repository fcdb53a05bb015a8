package app.obrevia.callback

/**
 * Represents a function that accepts one argument and produces a result.
 * Similar to Java's Function.
 *
 * @param P1 the type of the single argument to the function
 * @param R the type of the result produced by this transformer
 */
fun interface Transformer<P1, R> : Function<R> {
    /**
     * Single abstract method, so a lambda can stand in for a Transformer.
     */
    fun apply(p1: P1): R
}
