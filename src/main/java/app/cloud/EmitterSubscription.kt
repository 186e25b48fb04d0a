package app.cloud

import j5.n_2
import j5.o_2
import m5.b_2
import o5.d_2

// Subscribes to [single]; once it succeeds, subscribes to the single made by [factory]
// and forwards its result, or any error of either, to the emitter.
class EmitterSubscription(private val single: n_2<Any>, private val factory: () -> n_2<Any>): (o_2<Any>) -> b_2 {
    /**
     * factory is called only inside the success callback of single, so a failure of single skips
     * it and goes straight to onError.
     */
    override fun invoke(emitter: o_2<Any>): b_2 {
        return single.s(
            d_2<Any>{
                factory().s(
                    d_2<Any>{emitter.onSuccess(it)},
                    d_2<Throwable>() {emitter.onError(it!!)}
                )
            },
            d_2<Throwable>() {emitter.onError(it!!)}
        )
    }

}
