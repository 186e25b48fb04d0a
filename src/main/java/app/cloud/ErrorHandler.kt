package app.cloud

import d9.j_2
import j5.o_2
import java.net.HttpURLConnection

internal class ErrorHandler(
  private val retry: (Any?) -> Any?,
  private val emitter: o_2<Any?>
) : (Throwable?) -> Unit {
  override fun invoke(error: Throwable?) {
    when {
      // An unauthorized response hands the emitter to the retry callback
      error is j_2 && error.a() == HttpURLConnection.HTTP_UNAUTHORIZED ->
          retry(emitter)
      // Other errors reach the emitter only when emitter.b() is false, and a null error becomes a
      // NullPointerException.
      !emitter.b() -> emitter.onError(error ?: NullPointerException())
    }
  }
}
