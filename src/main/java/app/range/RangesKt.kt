/*
 * Top-level integer helpers: a descending progression, two-argument min and max, an exclusive-end
 * range builder and clamping.
 */
package app.range

fun downTo(a: Int, b: Int): IntProgression {
    // Steps by -1 from a down to b, so downTo(5, 2) yields 5, 4, 3, 2.
    return IntProgression.fromClosedRange(a, b, -1)
}

fun minOf(a: Int, b: Int): Int {
    return if (a < b) a else b
}

fun maxOf(a: Int, b: Int): Int {
    return if (a > b) a else b
}

fun maxOf(a: Long, b: Long): Long {
    return if (a > b) a else b
}

fun minOf(a: Long, b: Long): Long {
    return if (a < b) a else b
}




/**
 * Returns a range from this value up to but not including [to].
 */
infix fun Int.until(to: Int): IntRange {
    // Guards to - 1 from overflowing, which would wrap to Int.MAX_VALUE. Any x until Int.MIN_VALUE
    // is empty, while 0 until 3 gives 0..2.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Inverted bounds throw, and otherwise the value is clamped. For example, 15.coerceIn(0, 10)
    // gives 10 and -3.coerceIn(0, 10) gives 0.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}
