package app.sequences

import java.util.concurrent.atomic.AtomicReference

/**
 * Hands out the wrapped sequence's iterator at most once. getAndSet lets only one of several
 * concurrent callers succeed.
 */
class ConstrainOnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {

    private val sequenceRef: AtomicReference<Sequence<T>?> = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        // Taking the reference clears it, so a second iteration finds null
        val sequence = sequenceRef.getAndSet(null)
        checkNotNull(sequence) {
            "This sequence can be consumed only once."
        }

        return sequence.iterator()
    }
}
