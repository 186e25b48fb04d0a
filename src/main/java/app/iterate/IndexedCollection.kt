package app.iterate

/**
 * A collection read by position, from 0 until [size].
 */
interface IndexedCollection<T> {
    val size: Int

    operator fun get(index: Int): T
}
