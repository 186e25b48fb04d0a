/*
 * Load states of a cached map; only FINISHED rows accept clicks.
 */
package app.loadmap.history

enum class LoadStatus { PENDING, LOADING, FINISHED }
