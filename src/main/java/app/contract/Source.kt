package app.contract

/**
 * Marker for a producer of values of type R.
 */
interface Source<out R>
