package viewmodel

/**
 * [CreationExtras] that can be modified.
 */
class MutableCreationExtras(
    /**
     * Initial mapping of keys to values of this object of [CreationExtras].
     */
    initialExtras: CreationExtras = CreationExtras.EmptyExtras
) : CreationExtras() {
    init {
        // Entries are copied once here, so later changes to initialExtras are not seen.
        map.putAll(initialExtras.map)
    }

    override fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return this.map[key] as T?
    }

    operator fun <T> set(key: Key<T>, t: T) {
        this.map[key] = t
    }
}
