/*
 * Action that does nothing when invoked.
 */
package app.device3

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
