/*
 * Extension helpers that build integer progressions and clamp Int and Long values to bounds.
 */
package ranges

fun IntProgression.stepBy(step: Int): IntProgression {
    checkStepIsPositive(step > 0, step)
    // Keeps the receiver's direction and uses only the new step's size, so 10 downTo 1 then stepBy
    // 3 gives step -3.
    return IntProgression.create(
        this.first,
        this.last,
        if (this.step > 0) step else -step
    )
}

fun until(start: Int, endExclusive: Int): IntRange {
    // Subtracting 1 from Int.MIN_VALUE would wrap to Int.MAX_VALUE, so that end returns EMPTY
    // instead; until(2, 5) gives 2..4.
    return if (endExclusive <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(start, endExclusive - 1)
}

fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}

fun Long.coerceAtLeast(minimumValue: Long): Long {
    return if (this < minimumValue) minimumValue else this
}

fun Int.coerceAtMost(maximumValue: Int): Int {
    return if (this > maximumValue) maximumValue else this
}

fun Long.coerceAtMost(maximumValue: Long): Long {
    return if (this > maximumValue) maximumValue else this
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Bounds that form no range are rejected before clamping; otherwise, for example,
    // 7.coerceIn(0, 5) returns 5.
    if (minimumValue > maximumValue) throw IllegalArgumentException(
        "Cannot coerce value to an empty range: maximum ${maximumValue} is less than minimum $minimumValue."
    )
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

fun Int.downTo(to: Int): IntProgression {
    return IntProgression.create(this, to, -1)
}
