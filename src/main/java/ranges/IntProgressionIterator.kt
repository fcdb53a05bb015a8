/*
 * Iterates an arithmetic progression from first toward last by step, ending right after last is
 * returned.
 */
package ranges

import java.util.NoSuchElementException

internal class IntProgressionIterator internal constructor(
    first: Int,
    last: Int,
    private val step: Int
) :
    IntIterator() {

    private val finalElement = last
    private var hasNext = if (step > 0) first <= last else first >= last
    /**
     * An empty progression starts next at finalElement with hasNext false, so the first nextInt
     * throws.
     */
    private var next = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // The loop ends only when next equals finalElement, so last must lie on the step grid from
        // first; for example, 1 to 5 with step 2 yields 1, 3 and 5.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value
    }
}
