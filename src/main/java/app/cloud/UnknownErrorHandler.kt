/*
 * Turns an error callback into emitter.onError, substituting a new UnknownError for null.
 */
package app.cloud

import io.reactivex.SingleEmitter

class UnknownErrorHandler(private val emitter: SingleEmitter<Unit>): (Throwable?) -> Unit{
    override fun invoke(e: Throwable?) {
        emitter.onError(e ?: UnknownError())
    }

}
