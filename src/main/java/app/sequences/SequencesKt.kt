@file:JvmName("SequencesKt")

package app.sequences

/**
 * An iterator cannot restart, so the sequence allows one pass. A second iteration throws
 * IllegalStateException.
 */
fun <T> Iterator<T>.asSequence(): Sequence<T> {
    return object : Sequence<T> {
        override fun iterator(): Iterator<T> = this@asSequence
    }.constrainOnce()
}

/**
 * Returns a wrapper sequence that can be iterated only once.
 *
 * If this sequence can be iterated multiple times, then the returned wrapper sequence will throw
 * an [IllegalStateException] when attempted to be iterated for the second time.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
    // An already constrained sequence is returned as is, so wrapping twice adds no extra layer.
    return if (this is ConstrainOnceSequence<*>) this as Sequence<T> else ConstrainOnceSequence(this)
}
