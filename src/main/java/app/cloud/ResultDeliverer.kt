package app.cloud

import j5.o_2

internal class ResultDeliverer(private val emitter: o_2<Any?>) :
    (Any?) -> Unit {
  /**
   * Every value, including null, goes straight to emitter.onSuccess.
   */
  override fun invoke(value: Any?) {
    emitter.onSuccess(value)
  }
}
