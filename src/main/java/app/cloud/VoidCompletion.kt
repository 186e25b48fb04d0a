package app.cloud

import io.reactivex.SingleEmitter
import okhttp3.ResponseBody

class VoidCompletion(private val emitter: SingleEmitter<Unit>): (ResponseBody) -> Unit {
    /**
     * The ResponseBody result is ignored; reaching this point alone signals success with Unit.
     */
    override fun invoke(result: ResponseBody) {
        emitter.onSuccess(Unit)
    }
}
