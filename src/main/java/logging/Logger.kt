package logging

import timber.log.Timber

/**
 * The app's logger: every call goes to Timber, whose planted trees decide what is kept.
 */
object Logger {

    fun d(message: String) = Timber.d(message)

    fun d(t: Throwable) = Timber.d(t)

    fun debug(message: String) = Timber.d(message)

    fun info(message: String) = Timber.i(message)

    fun log(message: String) = Timber.i(message)

    fun warn(message: String) = Timber.w(message)

    fun e(message: String) = Timber.e(message)

    fun e(t: Throwable?, message: String) = Timber.e(t, message)

    fun error(message: String) = Timber.e(message)

    fun error(t: Throwable?, message: String) = Timber.e(t, message)

    fun logException(t: Throwable) = Timber.e(t)
}
