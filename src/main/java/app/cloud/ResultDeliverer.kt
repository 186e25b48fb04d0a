package app.cloud

import io.reactivex.SingleEmitter

internal class ResultDeliverer(private val emitter: SingleEmitter<Any?>) :
    (Any?) -> Unit {
  /**
   * Every value goes straight to emitter.onSuccess; a null one fails with NullPointerException.
   */
  override fun invoke(value: Any?) {
    emitter.onSuccess(value!!)
  }
}
