/*
 * Backs AbstractRandom with the calling thread's ThreadLocalRandom, fetched again on each call.
 */
package app.random.jvm

import app.random.AbstractRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalRandomSource : AbstractRandom() {

    override fun getRandom(): Random = ThreadLocalRandom.current()
}
