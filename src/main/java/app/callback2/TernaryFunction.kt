package app.callback2

import app.lazy.Sink

/**
 * Represents a ternary function. It encapsulates a computation that is
 * executed with the passed [first], [second] and [third] arguments and
 * returns a value.
 */
fun interface TernaryFunction<in P1, in P2, in P3, out R> : Sink<R> {
    /**
     * Arguments are positional in this order; inputs are contravariant, the result covariant.
     */
    fun call(
        first: P1,
        second: P2,
        third: P3
    ): R
}
