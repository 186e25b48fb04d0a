package app.lazy

/**
 * Marker for a computation that yields a value of type R.
 */
interface Sink<out R>
