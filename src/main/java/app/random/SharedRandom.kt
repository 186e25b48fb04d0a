/*
 * Returns the Random held by its own ImplStorage, cast on each call.
 */
package app.random

import java.util.Random

internal class SharedRandom : AbstractRandom() {

    private val implStorage = ImplStorage()

    override fun getRandom(): Random = implStorage.get() as Random
}
