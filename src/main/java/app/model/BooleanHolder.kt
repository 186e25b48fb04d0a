/*
 * Wraps one boolean, fixed at construction, as a Flag implementation.
 */
package app.model

import app.settings.Flag

class BooleanHolder(private val enabled: Boolean) : Flag
