package alexa

/**
 * Logging tree that discards every log call.
 */
class SilentLogTree : timber.log.Timber.Tree() {
    /**
     * The empty body drops every message and throwable, whatever the priority.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {}
}
