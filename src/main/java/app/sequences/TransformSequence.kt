/*
 * Lazily maps a wrapped sequence through a Transformer: each iterator() starts a new source
 * iteration, and apply runs once per next() call, never in hasNext.
 */
package app.sequences

import app.obrevia.callback.Transformer

class TransformSequence<T, R>(
    private val sequence: Sequence<T>,
    private val transformer: Transformer<T, R>
) : Sequence<R> {

    override fun iterator(): Iterator<R> {
        return object : Iterator<R> {
            val iterator = sequence.iterator()

            override fun hasNext(): Boolean {
                return iterator.hasNext()
            }

            override fun next(): R {
                return transformer.apply(iterator.next())
            }
        }
    }
}
