/*
 * Same mapping as ErrorRetryOneSecond: any throwable gives a source that emits the single value 1
 * and then completes.
 */
package app.device3

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

internal object ErrorRetryOneSecondAlt : (Throwable) -> ObservableSource<out Long> {
    override fun invoke(t: Throwable): ObservableSource<out Long> {
        return Observable.just(1L)
    }
}
