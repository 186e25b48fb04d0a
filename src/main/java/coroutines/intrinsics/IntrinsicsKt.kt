@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/*
    实现create coroutine的扩展方法
 */

fun <R, T> Function2<in R, in Continuation<T>, Any?>.createCoroutineUnintercepted(receiver: R, completion: Continuation<T>): Continuation<Unit> {
    // The debug probe may wrap the completion, so the wrapped one is what the coroutine completes,
    // and it is passed on in both branches.
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas extend BaseContinuationImpl and build their own state machine
    // through create(). Any other Function2 falls back to a wrapper that calls invoke on the first
    // resume.
    return if (this is BaseContinuationImpl) create(receiver, probeCompletion)
    else {
        createCoroutineFromSuspendFunction(probeCompletion) {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, it)
        }
    }
}

private inline fun <T> createCoroutineFromSuspendFunction(
        completion: Continuation<T>,
        crossinline block: (Continuation<T>) -> Any?
): Continuation<Unit> {
    val context = completion.context
    // label == 0 when coroutine is not started yet (initially) or label == 1 when it was
    return if (context === EmptyCoroutineContext)
        object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            // States: 0 means not started, 1 means the block has run, 2 means completed. A third
            // resume fails with an error.
            private var label = 0
            override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            // A failure passed to the first resume is rethrown before the block
                            // runs, so the block never starts.
                            result.throwOnFailure()
                            block(this) // run the block, may return or suspend
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow() // this is the result if the block had suspended
                        }
                        else -> error("This coroutine had already completed")
                    }
        }
    else
        object : ContinuationImpl(completion as Continuation<Any?>, context) {
            /**
             * Same three-state label as the restricted variant above.
             */
            private var label = 0
            override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.throwOnFailure()
                            block(this) // run the block, may return or suspend
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow() // this is the result if the block had suspended
                        }
                        else -> error("This coroutine had already completed")
                    }
        }
}


/**
 * Returns the intercepted continuation when this is a [ContinuationImpl],
 * otherwise this continuation itself.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
        (this as? ContinuationImpl)?.intercepted() ?: this
