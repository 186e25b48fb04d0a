package app.cloud

import retrofit2.Response

internal object UserIdExtractor : (Response<Void>) -> String {

    // The user id comes back in a response header, not in the body
    override fun invoke(response: Response<Void>): String {
        val userId = response.headers()["DORRINIA-USER-ID"]

        if (userId != null) return userId

        // A missing header fails with NullPointerException rather than returning an empty id.
        throw NullPointerException("No user id.")
    }
}
