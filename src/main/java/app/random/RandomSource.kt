/*
 * Abstract source of random ints. Its companion Default forwards to a platform-provided source.
 * When serialized, Default is replaced by a marker object that resolves back to the same Default.
 */
package app.random

import app.platform.PlatformRandomHolder
import java.io.Serializable

abstract class RandomSource {

    abstract fun nextBits(): Int

    companion object Default : RandomSource(), Serializable {
        private val platformRandom: RandomSource = PlatformRandomHolder.defaultRandom()

        override fun nextBits(): Int = platformRandom.nextBits()

        private fun writeReplace(): Any = SerializedDefault

        private object SerializedDefault : Serializable {
            private const val serialVersionUID: Long = 0

            private fun readResolve(): Any = Default
        }
    }
}
