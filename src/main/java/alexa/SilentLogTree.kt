package alexa

/**
 * Logging tree that discards every log call.
 */
class SilentLogTree : h9.a_2.b_2() {
    /**
     * The empty body drops every message and throwable, whatever the priority.
     */
    override fun k(priority: Int, tag: String?, message: String, t: Throwable?) {}
}
