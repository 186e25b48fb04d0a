package com.dorrinia.android.robohome.views.device

import io.reactivex.Observable
import io.reactivex.ObservableSource

// Replaces any error with a single -1 value
internal object ErrorToNegativeOne : Function1<Throwable, ObservableSource<out Long>> {
    /**
     * Every failure, whatever its type, gives the same Long result, so downstream code cannot tell
     * the errors apart.
     */
    override fun invoke(error: Throwable): ObservableSource<out Long> =
        Observable.just(-1L)
}
