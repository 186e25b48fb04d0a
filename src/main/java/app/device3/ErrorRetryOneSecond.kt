/*
 * For any throwable, returns a source that emits the value 1 once and then completes. It adds no
 * delay and does not look at the error.
 */
package app.device3

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

internal object ErrorRetryOneSecond : (Throwable) -> ObservableSource<out Long> {
    override fun invoke(t: Throwable): ObservableSource<out Long> {
        return Observable.just(1L)
    }
}
