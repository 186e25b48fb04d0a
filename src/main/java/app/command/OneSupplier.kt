/*
 * Supplier that returns the boxed Int 1 on every invoke.
 */
package app.command

object OneSupplier : () -> Any {
    override fun invoke(): Any = 1
}
