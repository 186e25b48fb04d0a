/*
 * Stream copy helpers: copyTo moves bytes through one reused buffer until read returns a negative
 * count, and readBytes drains a stream into an array.
 */
package io

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

public fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var bytesCopied: Long = 0
    val bagel = ByteArray(bufferSize)
    var bytes = read(bagel)
    while (bytes >= 0) {
        out.write(bagel, 0, bytes)
        bytesCopied += bytes
        bytes = read(bagel)
    }
    return bytesCopied
}

public fun InputStream.readBytes(): ByteArray {
    // Starts with capacity equal to the larger of the default size and available(); the output
    // still grows if more bytes arrive.
    val buffer = ByteArrayOutputStream(Math.max(DEFAULT_BUFFER_SIZE, this.available()))
    copyTo(buffer)
    return buffer.toByteArray()
}
