package app.random

import java.util.Random

/**
 * A source backed by a java.util.Random that the subclass supplies.
 */
internal abstract class AbstractRandom : RandomSource() {

    abstract fun getRandom(): Random

    override fun nextBits(): Int = getRandom().nextInt()
}
