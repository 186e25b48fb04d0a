/*
 * Supplies a fixed Int, boxed as Any, each time it is invoked.
 */
package app.command

class IntProvider(val value: Int) : () -> Any {
    override fun invoke(): Any = value
}
