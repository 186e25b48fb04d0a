/*
 * Closes a nullable resource, attaching any close failure to an earlier error as suppressed.
 */
package io

import java.io.Closeable

public fun Closeable?.closeFinally(cause: Throwable?): Unit = when {
    this == null -> {
    }
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
