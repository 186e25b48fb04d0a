package app.cloud

import app.api.VerificationApi
import j5.r_2
import okhttp3.ResponseBody
import retrofit2.Retrofit

internal class DeviceSettingUpdateRequest(
    private val phone: String,
    private val code: String
) : (Retrofit) -> r_2<ResponseBody> {

    /**
     * phone and code go to checkPin by name as bindingPhoneNumber and pinCode.
     */
    override fun invoke(locator: Retrofit): r_2<ResponseBody> {
        return locator.create(VerificationApi::class.java)
            .checkPin(bindingPhoneNumber = phone, pinCode = code)
    }
}
