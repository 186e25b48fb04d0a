/*
 * Error callback that discards every throwable.
 */
package app.device3

internal object IgnoringErrorHandler : (Throwable) -> Unit {
  fun handleError(error: Throwable) {  } // no-op
  override fun invoke(t: Throwable) {
    handleError(t)
  }
}
