/*
 * Line-reading helpers: forEachLine walks a single-use line sequence and always closes the reader,
 * and readLines collects every line through it.
 */
package io

import java.io.BufferedReader
import java.io.Reader

public fun Reader.forEachLine(action: (line: String) -> Unit) {
    val reader = if (this is BufferedReader) this else BufferedReader(this)
    var cause: Throwable? = null
    try {
        val it = reader.lineSequence().iterator()
        while (it.hasNext()) {
            action(it.next())
        }
    } catch (e: Throwable) {
        cause = e
        throw e
    } finally {
        // closes the reader, keeping a close failure as suppressed when the loop already threw
        reader.closeFinally(cause)
    }
}

public fun BufferedReader.lineSequence(): Sequence<String> {
    // constrainOnce makes a second iteration throw, since the underlying reader cannot be rewound.
    return LineSequence(this).constrainOnce()
}

public fun Reader.readLines(): List<String> {
    val result = ArrayList<String>()
    forEachLine { result.add(it) }
    return result
}
