package app.cloud

import app.api.InvitationApi
import j5.r_2
import okhttp3.ResponseBody
import retrofit2.Retrofit

/**
 * Goes through the invitation API: invitationId and token are handed to updateInvitation in that
 * order.
 */
internal class DeviceBindRequest(
    private val invitationId: String,
    private val token: String
) : (Retrofit) -> r_2<ResponseBody> {

    override fun invoke(locator: Retrofit): r_2<ResponseBody> {
        val invitationApi: InvitationApi = locator.create(InvitationApi::class.java)
        return invitationApi.updateInvitation(invitationId, token)
    }
}
