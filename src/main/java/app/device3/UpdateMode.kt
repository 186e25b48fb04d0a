/*
 * Two update modes, NORMAL and RADICAL.
 */
package app.device3

enum class UpdateMode { NORMAL, RADICAL }
