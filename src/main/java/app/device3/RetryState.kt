package app.device3

/**
 * Simple mutable holder for retry count.
 */
class RetryState internal constructor() {
    /**
     * Starts at 0. Nothing in this class caps it at maxRetries.
     */
    var count = 0
    /**
     * Fixed at 5 for every instance.
     */
    val maxRetries = 5
}
