package result

/**
 * The result of a step that produced nothing.
 */
class DefaultResult : Result()
