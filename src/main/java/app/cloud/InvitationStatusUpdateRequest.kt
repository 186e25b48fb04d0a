package app.cloud

import app.api.InvitationApi
import com.dorrinia.android.common_models.moshi.DeviceInvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import j5.r_2
import retrofit2.Retrofit

/**
 * Lists invitations for deviceId filtered by status; the status is sent as its rawValue, not the
 * enum.
 */
internal class InvitationStatusUpdateRequest(
    private val deviceId: String,
    private val status: InvitationStatus,
) : (Retrofit) -> r_2<DeviceInvitationMoshi> {

    override fun invoke(locator: Retrofit): r_2<DeviceInvitationMoshi> {
        val invitationApi: InvitationApi = locator.create(InvitationApi::class.java)
        return invitationApi.getDeviceInvitations(deviceId, status.rawValue)
    }
}
