package g6

/**
 * Adapts a one-argument lambda: accept() passes the value on and drops the result.
 */
class LambdaConsumer(private val block: (Any?) -> Any?) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
        block(value)
    }
}
