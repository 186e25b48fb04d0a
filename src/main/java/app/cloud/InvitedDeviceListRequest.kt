/*
 * A stateless singleton that asks InvitationApi.getInvitations for the INVITED status, so one
 * shared instance serves every caller. Unlike InvitationStatusUpdateRequest, it passes the enum
 * itself rather than its rawValue.
 */
package app.cloud

import app.api.InvitationApi
import com.dorrinia.android.common_models.moshi.DeviceInvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal object InvitedDeviceListRequest :
    (Retrofit) -> SingleSource<DeviceInvitationMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<DeviceInvitationMoshi> {
        return locator.create(InvitationApi::class.java)
            .getInvitations(InvitationStatus.INVITED)
    }

}
