package com.dorrinia.android.robohome.views.device

import j5.j_2
import j5.k_2
import kotlin.jvm.functions.Function1

// Replaces any error with a single -1 value
internal object ErrorToNegativeOne : Function1<Throwable, k_2<out Long>> {
    /**
     * Every failure, whatever its type, gives the same Long result, so downstream code cannot tell
     * the errors apart.
     */
    override fun invoke(error: Throwable): k_2<out Long> =
        j_2.x(-1L)
}
