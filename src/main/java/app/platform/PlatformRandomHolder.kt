package app.platform

import app.random.RandomSource
import app.random.jvm.ThreadLocalRandomSource

/**
 * Chooses the generator behind RandomSource.Default: the JDK's per-thread one.
 */
internal object PlatformRandomHolder {
    fun defaultRandom(): RandomSource = ThreadLocalRandomSource()
}
