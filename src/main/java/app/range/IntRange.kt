/*
 * Closed integer range with step 1 built on IntProgression, where start and endInclusive read
 * first and last.
 */
package app.range

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {

    companion object {
        /**
         * With start above end, this is the canonical empty range.
         */
        val EMPTY = IntRange(1, 0)
    }

    val start: Int get() = first
    val endInclusive: Int get() = last

    /**
     * Checks if the specified [value] belongs to this range.
     */
    fun contains(value: Int): Boolean = start <= value && value <= endInclusive

    /**
     * Checks whether the range is empty.
     */
    override fun isEmpty(): Boolean = start > endInclusive

    /**
     * All empty ranges are equal regardless of bounds, so IntRange(5, 2) equals EMPTY.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                start == other.start && endInclusive == other.endInclusive)

    /**
     * Every empty range hashes to -1 to agree with equals. Otherwise, for example, 1..3 hashes to
     * 34.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * start + endInclusive)

    override fun toString(): String = "$start..$endInclusive"
}
