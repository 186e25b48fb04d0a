/*
 * Unchecked exception whose constructors only pass an optional message to RuntimeException.
 */
package app.lazy

class UnsignedException : RuntimeException {
    constructor() : super()

    constructor(message: String) : super(message)
}
