package app.device

import alexa.AlexaApi
import parsing.ParsedValue

/**
 * Passes the string to AlexaApi.refreshAccessToken and returns its result.
 */
object ParseStringMapper : (String) -> ParsedValue {
    override fun invoke(it: String): ParsedValue {
        return AlexaApi.refreshAccessToken(it)
    }
}
