/*
 * Singleton function that always returns the constant 1 as Any.
 */
package app.command

object OneProvider : () -> Any {
    override fun invoke(): Any = 1
}
