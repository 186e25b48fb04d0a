/*
 * Lets a for loop walk any IndexedCollection by position, reading elements through its size and
 * index operator.
 */
package app.iterate

inline operator fun <T> IndexedCollection<T>.iterator(): Iterator<T> {
    var index = 0

    return object : Iterator<T> {

        override fun hasNext(): Boolean {
            return index < this@iterator.size
        }

        override fun next(): T {
            return this@iterator[index++]
        }

    }
}
