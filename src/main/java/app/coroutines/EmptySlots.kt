/*
 * Keeps one shared, zero-length array of Unit continuations, exposed as a static field.
 */
package app.coroutines

import kotlin.coroutines.Continuation

internal object EmptySlots {
    @JvmField
    val slots: Array<Continuation<Unit>> = arrayOf()
}
