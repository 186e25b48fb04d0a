/*
 * Provides the retry rule for a reactive request. Each error either becomes a delayed timer
 * signal, which makes retryWhen subscribe again, or is re-emitted as an error, which ends the
 * stream. Only HttpException errors that map to one of the listed server codes are retried.
 */
package com.dorrinia.android.robohome.views.account.deleteaccount

import org.reactivestreams.Publisher
import retrofit2.HttpException
import app.error.ErrorCode
import io.reactivex.Flowable
import alexa.ErrorMapper
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal class RetryWithDelay(
    private val maxRetries: Int,
    private val delayMillis: Int
) :
    Function<Flowable<out Throwable>, Publisher<*>> {

    /**
     * The counter lives as long as the instance and is never reset, so one instance allows
     * maxRetries retries in total across all errors.
     */
    private var retryCount = 0

    override fun apply(throwableObservable: Flowable<out Throwable>): Publisher<*> {
        return throwableObservable.flatMap<Any> { throwable ->
            if (throwable is HttpException) {
                val error = ErrorMapper.toDeviceError(throwable)
                if (error?.error === ErrorCode.SERVER_UNAVAILABLE ||
                    error?.error === ErrorCode.SERVER_GATEWAY_TIMEOUT ||
                    error?.error === ErrorCode.SERVER_VERSION_NOT_SUPPORT ||
                    error?.error === ErrorCode.SERVER_VARIANT_ALSO_NEGOTIATES ||
                    error?.error === ErrorCode.SERVER_INSUFFICIENT_STORAGE ||
                    error?.error === ErrorCode.SERVER_LOOP_DETECTED ||
                    error?.error === ErrorCode.SERVER_NOT_EXTENDED ||
                    error?.error === ErrorCode.SERVER_AUTHENTICATION_REQUIRED
                ) {
                    // Because of the pre-increment, with maxRetries 3 the first three matching
                    // errors wait delayMillis and retry. The fourth sees retryCount 4 and is
                    // passed on as the final error.
                    if (++retryCount <= maxRetries) Flowable.timer(
                        delayMillis.toLong(),
                        TimeUnit.MILLISECONDS
                    ) else Flowable.error(throwable)
                } else {
                    // Other server answers are not retried, so the caller's error handling shows
                    // them.
                    Flowable.error(throwable)
                }
            } else {
                // Errors other than HttpException, such as timeouts, are never retried.
                Flowable.error(throwable)
            }
        }
    }
}
