/*
 * Attaches a suppressed exception to its cause, using Throwable.addSuppressed when the Android SDK
 * level is 19 or higher or cannot be read, and otherwise deferring to the base class.
 */
package app.compat

open class SuppressingExceptionHandler : ExceptionHandlerBase() {
    private val isAtLeastSdk19: Boolean
        get() {
            val sdkInt = SdkVersion.intOrNull
            // A null level, as when the Build class is absent, counts as new enough.
            return sdkInt == null || sdkInt >= 19
        }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeastSdk19) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private object SdkVersion {
        /**
         * Read once by reflection; a missing class or field, or a value of zero or less, gives
         * null.
         */
        val intOrNull: Int? = run {
            val result = runCatching {
                val version = Class.forName("android.os.Build\$VERSION")
                val sdkIntField = version.getField("SDK_INT")
                sdkIntField.get(null) as? Int
            }.getOrNull()

            result?.takeIf { it > 0 }
        }
    }
}
