package result

/**
 * The outcome of a step that hands nothing on; empty() gives the one with no content.
 */
open class Result {
    companion object {
        fun empty(): DefaultResult = DefaultResult()
    }
}
