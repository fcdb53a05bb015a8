/*
 * Parses the text once into a list of ints; compareTo pads the shorter list with zeros, and equals
 * and hashCode follow the same padded view.
 */
package app.obrevia

/**
 * A dotted numeric version such as "4.1.02.3". Missing parts count as 0 and a part that is not a
 * number counts as its leading digits (or 0), so "5.0" equals "5.0.0.0".
 */
class Version(version: String) : Comparable<Version> {
    private val parts: List<Int> = version.trim().split(".").map { part ->
        part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0
    }

    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val diff = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (diff != 0) return diff
        }
        return 0
    }

    override fun equals(other: Any?): Boolean = other is Version && compareTo(other) == 0

    override fun hashCode(): Int = parts.dropLastWhile { it == 0 }.hashCode()

    /**
     * Prints the parsed numbers, so "4.1.02b" prints as "4.1.2".
     */
    override fun toString(): String = parts.joinToString(".")
}
