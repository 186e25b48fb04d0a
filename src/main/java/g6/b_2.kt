package g6

/**
 * Adapts a no-argument lambda: run() calls it and drops whatever it returns.
 */
class b_2(private val a: () -> Any?) : o5.a_2 {
    override fun run() {
        a()
    }

}
