package app.cloud

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

// Subscribes to [single]; once it succeeds, subscribes to the single made by [factory]
// and forwards its result, or any error of either, to the emitter.
class EmitterSubscription(private val single: Single<Any>, private val factory: () -> Single<Any>): (SingleEmitter<Any>) -> Disposable {
    /**
     * factory is called only inside the success callback of single, so a failure of single skips
     * it and goes straight to onError.
     */
    override fun invoke(emitter: SingleEmitter<Any>): Disposable {
        val disposables = CompositeDisposable()
        disposables.add(single.subscribe(
            Consumer<Any>{
                disposables.add(factory().subscribe(
                    Consumer<Any>{emitter.onSuccess(it)},
                    Consumer<Throwable>() {emitter.onError(it!!)}
                ))
            },
            Consumer<Throwable>() {emitter.onError(it!!)}
        ))
        return disposables
    }

}
