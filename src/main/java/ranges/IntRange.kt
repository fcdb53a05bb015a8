/*
 * Inclusive integer range with step 1, whose bounds are read through first and last.
 */
package ranges

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            // All empty ranges are equal regardless of bounds, so EMPTY (1..0) equals 5..3, and
            // hashCode returns -1 for every empty range to match.
            return isEmpty() && other.isEmpty() ||
                    first == other.first && last == other.last
        }
        return false
    }

    override fun hashCode(): Int {
        if (isEmpty()) return -1
        return 31 * first + last
    }

    override fun isEmpty(): Boolean = first > last

    operator fun contains(value: Int): Boolean = first <= value && value <= last

    val endInclusive: Int
        get() = last

    val start: Int
        get() = first

    override fun toString(): String = "$first..$last"

    companion object {
        val EMPTY = IntRange(1, 0)
    }
}
