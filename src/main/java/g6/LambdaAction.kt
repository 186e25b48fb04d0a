/*
 * Wraps a Kotlin lambda as an RxJava Action; run calls the block and discards its result.
 */
package g6

class LambdaAction(private val block: () -> Any?) : io.reactivex.functions.Action {
    override fun run() {
        block()
    }

}
