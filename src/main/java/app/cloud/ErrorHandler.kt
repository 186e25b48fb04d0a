/*
 * Sends a failure either to a retry callback, for 401 responses, or to a Single emitter as an
 * error.
 */
package app.cloud

import retrofit2.HttpException
import io.reactivex.SingleEmitter
import java.net.HttpURLConnection

internal class ErrorHandler(
  private val retry: (Any?) -> Any?,
  private val emitter: SingleEmitter<Any?>
) : (Throwable?) -> Unit {
  override fun invoke(error: Throwable?) {
    when {
      // An unauthorized response hands the emitter to the retry callback
      error is HttpException && error.code() == HttpURLConnection.HTTP_UNAUTHORIZED ->
          retry(emitter)
      // A 500 HttpException, for example, reaches onError here, and a null error is reported as a
      // NullPointerException; a disposed emitter receives nothing.
      !emitter.isDisposed -> emitter.onError(error ?: NullPointerException())
    }
  }
}
