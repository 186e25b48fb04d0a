/*
 * Singleton function that always returns the constant 2 as Any.
 */
package app.command

object TwoProvider : () -> Any {
    override fun invoke(): Any = 2
}
