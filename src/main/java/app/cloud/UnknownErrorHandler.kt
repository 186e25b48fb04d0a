package app.cloud

import j5.o_2

class UnknownErrorHandler(private val emitter: o_2<Unit>): (Throwable?) -> Unit{
    override fun invoke(e: Throwable?) {
        // A null error becomes UnknownError so onError never gets null.
        emitter.onError(e ?: UnknownError())
    }

}
