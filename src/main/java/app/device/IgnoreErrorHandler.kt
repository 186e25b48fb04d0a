/*
 * Error callback that accepts any throwable and does nothing with it.
 */
package app.device

object IgnoreErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        IgnoreErrorHandler.onError(it)
    }

    fun onError(it: Throwable) {
        // left blank
    }
}
