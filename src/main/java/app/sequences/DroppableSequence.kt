/*
 * Lets drop return one merged sequence instead of a nested wrapper.
 */
package app.sequences

/**
 * A sequence that can merge a further drop into itself instead of being wrapped again.
 */
interface DroppableSequence<T> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
}
