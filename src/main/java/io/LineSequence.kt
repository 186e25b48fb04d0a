/*
 * Exposes a BufferedReader's lines as a lazy sequence: hasNext reads one line ahead and caches it,
 * and next hands that line out and clears the cache.
 */
package io

import java.io.BufferedReader

internal class LineSequence(private val reader: BufferedReader) : Sequence<String> {

    override fun iterator(): Iterator<String> {
        return object : Iterator<String> {
            private var nextLine: String? = null
            private var done = false

            override fun next(): String {
                if (!hasNext()) {
                    throw NoSuchElementException()
                }
                val answer = nextLine
                nextLine = null
                return answer!!
            }

            override fun hasNext(): Boolean {
                if (nextLine == null && !done) {
                    nextLine = reader.readLine()
                    if (nextLine == null) {
                        // Once readLine returns null the reader is never read again, so repeated
                        // hasNext calls after the end stay false.
                        done = true
                    }
                }
                return nextLine != null
            }
        }
    }
}
