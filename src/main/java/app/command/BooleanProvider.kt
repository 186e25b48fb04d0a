/*
 * Supplies a fixed Boolean, boxed as Any, each time it is invoked.
 */
package app.command

class BooleanProvider(val value: Boolean) : () -> Any {
    override fun invoke(): Any = value
}
