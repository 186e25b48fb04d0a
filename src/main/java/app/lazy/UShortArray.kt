/*
 * Wraps a ShortArray as a read-only Collection<UShort> without copying it, so changes to the array
 * show through. Every public member hands off to a private helper in the Impl companion, and
 * values convert by reinterpreting bits: a stored -1 reads as 65535u, and contains(65535u) finds
 * it. equals compares the arrays by reference while hashCode hashes their contents, so two
 * wrappers over separate arrays with the same values are unequal yet share a hash code.
 */
package app.lazy


class UShortArray(val storage: ShortArray) : Collection<UShort> {
    override operator fun contains(element: UShort): Boolean = storageContains(storage, element.toShort())
    /**
     * Searches by the raw signed value, so containsShort(-1) and contains(65535u) give the same
     * answer.
     */
    fun containsShort(element: Short): Boolean = storageContains(storage, element)

    override fun containsAll(elements: Collection<UShort>): Boolean = storageContainsAll(storage, elements)

    override val size: Int
        get() = sizeOfStorage()
    fun sizeOfStorage(): Int = storageLength(storage)

    override fun isEmpty(): Boolean = storageIsEmpty(storage)

    override fun iterator(): Iterator<UShort> = storageIterator(storage)

    override fun equals(other: Any?): Boolean = storageEquals(storage, other)
    override fun hashCode(): Int = storageHashCode(storage)

    override fun toString(): String = storageToString(storage)

    // Read-only iterator over the stored values.
    private class StorageIterator(private val array: ShortArray) : Iterator<UShort> {
        private var index = 0

        override fun hasNext(): Boolean = index < array.size

        override fun next(): UShort {
            val current = index
            // The index advances only after this check, so every call past the end keeps throwing.
            if (current >= array.size) throw NoSuchElementException(index.toString())
            index = current + 1
            return array[current].toUShort()
        }
    }

    companion object Impl {
        private fun storageContains(storage: ShortArray, element: Short): Boolean = storage.contains(element)

        private fun storageContainsAll(storage: ShortArray, elements: Collection<UShort>): Boolean {
            // An empty elements collection yields true, since all() on nothing is true.
            return elements.all { storageContains(storage, it.toShort()) }
        }

        private fun storageLength(storage: ShortArray): Int = storage.size

        private fun storageIsEmpty(storage: ShortArray): Boolean = storage.size == 0

        private fun storageIterator(storage: ShortArray): Iterator<UShort> = StorageIterator(storage)

        // Compares the backing arrays by reference.
        private fun storageEquals(storage: ShortArray, other: Any?): Boolean = other is UShortArray && storage == other.storage

        private fun storageHashCode(storage: ShortArray): Int = storage.contentHashCode()

        private fun storageToString(storage: ShortArray): String = "UShortArray(storage=${storage.contentToString()})"
    }
}
