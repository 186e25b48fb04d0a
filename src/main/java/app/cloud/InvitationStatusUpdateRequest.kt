/*
 * Wraps one InvitationApi.getDeviceInvitations call for a fixed device id and InvitationStatus as
 * a function from a Retrofit to the pending DeviceInvitationMoshi.
 */
package app.cloud

import app.api.InvitationApi
import com.dorrinia.android.common_models.moshi.DeviceInvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class InvitationStatusUpdateRequest(
    private val deviceId: String,
    private val status: InvitationStatus,
) : (Retrofit) -> SingleSource<DeviceInvitationMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<DeviceInvitationMoshi> {
        val invitationApi: InvitationApi = locator.create(InvitationApi::class.java)
        // The status goes out as its rawValue, not as the enum itself.
        return invitationApi.getDeviceInvitations(deviceId, status.rawValue)
    }
}
