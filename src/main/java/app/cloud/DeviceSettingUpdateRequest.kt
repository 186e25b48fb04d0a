/*
 * Wraps one VerificationApi.checkPin call with a fixed phone and code as a function from a
 * Retrofit to the pending response body, creating the service on each invoke.
 */
package app.cloud

import app.api.VerificationApi
import io.reactivex.SingleSource
import okhttp3.ResponseBody
import retrofit2.Retrofit

internal class DeviceSettingUpdateRequest(
    private val phone: String,
    private val code: String
) : (Retrofit) -> SingleSource<ResponseBody> {

    /**
     * phone and code go to checkPin by name.
     */
    override fun invoke(locator: Retrofit): SingleSource<ResponseBody> {
        return locator.create(VerificationApi::class.java)
            .checkPin(phone = phone, code = code)
    }
}
