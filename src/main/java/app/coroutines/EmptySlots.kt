package app.coroutines

import z6.d_2

/**
 * One shared empty array, so callers that need no slots avoid allocating a new one.
 */
internal object EmptySlots {
    @JvmField
    val slots: Array<d_2<Unit>> = arrayOf()
}
