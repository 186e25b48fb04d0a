package app.cloud

import app.api.InvitationApi
import com.dorrinia.android.common_models.moshi.DeviceInvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import j5.r_2
import retrofit2.Retrofit

/**
 * Has no state, so one shared object; always filters invitations by INVITED status.
 */
internal object InvitedDeviceListRequest :
    (Retrofit) -> r_2<DeviceInvitationMoshi> {

    override fun invoke(locator: Retrofit): r_2<DeviceInvitationMoshi> {
        return locator.create(InvitationApi::class.java)
            .getInvitations(InvitationStatus.INVITED)
    }

}
