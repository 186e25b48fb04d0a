package app.compat

/**
 * Adds a suppressed exception through reflection, for platforms whose Throwable may lack
 * addSuppressed; does nothing where the method is missing.
 */
open class ExceptionHandlerBase {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        val method = runCatching {
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
        }.getOrNull()
        method?.invoke(cause, exception)
    }
}
