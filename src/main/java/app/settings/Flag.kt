package app.settings

/**
 * Marks a holder of a flag value (FlagStore, BooleanHolder).
 */
interface Flag
