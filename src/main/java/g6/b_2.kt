package g6

/**
 * Adapts a no-argument lambda: run() calls it and drops whatever it returns.
 */
class b_2(private val a: () -> Any?) : io.reactivex.functions.Action {
    override fun run() {
        a()
    }

}
