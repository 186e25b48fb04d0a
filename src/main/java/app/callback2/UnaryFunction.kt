package app.callback2

import app.lazy.Sink

/**
 * Represents a unary function. It encapsulates a computation that is
 * executed with one argument and returns a value.
 */
fun interface UnaryFunction<in P1, out R> : Sink<R> {
    /**
     * A UnaryFunction<Any, R> may be used where UnaryFunction<String, R> is expected.
     */
    fun call(value: P1): R
}
