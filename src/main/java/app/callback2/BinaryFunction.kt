package app.callback2

import app.lazy.Sink

/**
 * Represents a binary function. It encapsulates a computation that is
 * executed with the passed [first] and [second] arguments and returns a value.
 */
fun interface BinaryFunction<in P1, in P2, out R> : Sink<R> {
    /**
     * Both parameters are contravariant and the result covariant, as in UnaryFunction.
     */
    fun call(
        first: P1,
        second: P2
    ): R
}
