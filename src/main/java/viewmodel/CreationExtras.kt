/*
 * Typed key-value extras handed to view-model initializers; EmptyExtras answers null for every
 * key.
 */
package viewmodel

abstract class CreationExtras {
    val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    interface Key<T>

    abstract operator fun <T> get(key: Key<T>): T?

    object EmptyExtras : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null
    }
}
