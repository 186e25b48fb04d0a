/*
 * Function object over two Unit arguments that returns 1 on every call.
 */
package app.device

object AlwaysEqualComparator : (Unit, Unit) -> Int {
    override fun invoke(it: Unit, t: Unit): Int {
        return 1
    }
}
