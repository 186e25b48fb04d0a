package app.command

// Returns the captured int.
class IntConstant(private val value: Int) : () -> Any {
    /**
     * Boxes the captured value, returning the same number on every call.
     */
    override fun invoke(): Any = value
}
