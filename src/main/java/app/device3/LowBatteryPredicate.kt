/*
 * Returns true for values of 95 or less; for example, 95 gives true and 96 gives false.
 */
package app.device3

internal object LowBatteryPredicate : (Long) -> Boolean {
    override fun invoke(t: Long): Boolean {
        return t <= 95
    }
}
