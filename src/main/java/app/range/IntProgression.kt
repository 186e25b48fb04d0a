package app.range

/**
 * Ints from [first] to [last] by [step]. [last] is the last value reachable from start by step
 * that does not pass endInclusive, so iteration ends on it exactly.
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
    }

    val first: Int = start

    val last: Int = when {
        step > 0 && start < endInclusive ->
            endInclusive - (endInclusive - start).mod(step)
        step < 0 && start > endInclusive ->
            endInclusive + (start - endInclusive).mod(-step)
        else -> endInclusive
    }

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    companion object {
        fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression =
            IntProgression(rangeStart, rangeEnd, step)
    }
}
