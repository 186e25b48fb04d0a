package app.contract

/**
 * Marker for a test over values; see [Predicate].
 */
interface Filter
