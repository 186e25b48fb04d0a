package app.callback2

import app.lazy.Sink

/**
 * Represents a nullary function. It encapsulates a computation that is
 * executed without any arguments and returns a value.
 */
fun interface NullaryFunction<out R> : Sink<R> {

    /**
     * R is covariant, so a NullaryFunction<String> also serves as NullaryFunction<Any>.
     */
    fun call(): R
}
