package app.activation

/**
 * The outcome of an activation request, as app/device3/NoOpConsumer receives and ignores it.
 * No caller reads a member of it.
 */
class ActivateResult
