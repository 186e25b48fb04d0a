/*
 * Holds three shared Symbol instances, each exposed to Java as a static field.
 */
package app.coroutines

internal object Markers {
    @JvmField
    val nullMarker = Symbol("NULL")

    @JvmField
    val uninitializedMarker = Symbol("UNINITIALIZED")

    @JvmField
    val doneMarker = Symbol("DONE")
}
