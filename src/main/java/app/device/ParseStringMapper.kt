/*
 * Maps a string to the Response that AlexaApi.refreshAccessToken returns for it.
 */
package app.device

import alexa.AlexaApi
import okhttp3.Response

object ParseStringMapper : (String) -> Response {
    override fun invoke(it: String): Response {
        return AlexaApi.refreshAccessToken(it)
    }
}
