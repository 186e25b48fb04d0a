/*
 * Iterates an integer progression from start toward end by step, emitting end last and stopping
 * only once it has been emitted.
 */
package app.range

class IntProgressionIterator(start: Int, private val end: Int, private val step: Int) : IntIterator() {
    /**
     * Empty when start is already past end in the step's direction. The iterator then parks next
     * on end so that nextInt throws.
     */
    private var hasRemaining: Boolean = if (step > 0) start <= end else start >= end
    private var next: Int = if (hasRemaining) start else end

    override fun hasNext(): Boolean = hasRemaining

    override fun nextInt(): Int {
        val value = next
        // Iteration ends only when next lands exactly on end, so end must be reachable from start
        // by whole steps. For example, (1, 5, 2) yields 1, 3, 5.
        if (value == end) {
            if (!hasRemaining) throw NoSuchElementException()
            hasRemaining = false
        } else {
            next += step
        }
        return value
    }
}
