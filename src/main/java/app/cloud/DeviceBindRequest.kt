/*
 * Wraps one InvitationApi.updateInvitation call with a fixed invitation id and token. It is a
 * function from a Retrofit to the pending response body, and each call builds the service anew
 * from the Retrofit passed in.
 */
package app.cloud

import app.api.InvitationApi
import io.reactivex.SingleSource
import okhttp3.ResponseBody
import retrofit2.Retrofit

internal class DeviceBindRequest(
    private val invitationId: String,
    private val token: String
) : (Retrofit) -> SingleSource<ResponseBody> {

    override fun invoke(locator: Retrofit): SingleSource<ResponseBody> {
        val invitationApi: InvitationApi = locator.create(InvitationApi::class.java)
        return invitationApi.updateInvitation(invitationId, token)
    }
}
