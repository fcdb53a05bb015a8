/*
 * Drops elements lazily from another sequence, and lets repeated drops collapse into one wrapper
 * over the same source. Each iterator has its own skip counter and source iterator, so every pass
 * skips again.
 */
package app.sequences

/**
 * Yields everything after the first count elements. Skipping is lazy and happens on the first
 * hasNext or next.
 */
class DropSequence<T>(
    private val sequence: Sequence<T>,
    private val count: Int
) : Sequence<T>, DroppableSequence<T> {

    /**
     * A negative count fails here with IllegalArgumentException.
     */
    init {
        require(count >= 0) {
            "count must be non-negative, but was $count."
        }
    }

    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            val mIterator = sequence.iterator()

            /**
             * Elements still to skip. It reaches zero once skipping ends or the source runs out.
             */
            var left = count

            // Skips the leading elements that are still to be dropped
            private fun dropLeading() {
                // This stops early when the source ends. For example, count 5 over three elements
                // consumes all three, and hasNext then returns false.
                while (left > 0 && mIterator.hasNext()) {
                    mIterator.next()
                    left--
                }
            }

            override fun hasNext(): Boolean {
                dropLeading()
                return mIterator.hasNext()
            }

            override fun next(): T {
                dropLeading()
                // On an exhausted source, this throws whatever the source iterator's next throws.
                return mIterator.next()
            }
        }
    }

    /**
     * Merges consecutive drops into one count. For example, count 3 followed by drop(2) skips 5
     * from the source.
     */
    override fun drop(n: Int): Sequence<T> {
        val newCount: Int = count + n
        // A negative sum means the addition overflowed, so this sequence is wrapped instead
        return if (newCount < 0) DropSequence(this, n) else DropSequence(sequence, newCount)
    }
}
