package g6

/**
 * Adapts a one-argument lambda: accept() passes the value on and drops the result.
 */
class c_2(private val a: (Any?) -> Any?) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(o: Any?) {
        a(o)
    }
}
