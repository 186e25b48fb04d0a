/*
 * Wraps one AppVersionApi.getLatestMobileApp call for a fixed app id as a function from a Retrofit
 * to the pending MobileAppVersionMoshi, creating the service on each call.
 */
package app.cloud

import app.api.AppVersionApi
import com.dorrinia.android.common_models.moshi.MobileAppVersionMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class MobileAppVersionRequest(
    private val appId: String
) : (Retrofit) -> SingleSource<MobileAppVersionMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<MobileAppVersionMoshi> {
        val mobileAppApi: AppVersionApi = locator.create(AppVersionApi::class.java)
        return mobileAppApi.getLatestMobileApp(appId)
    }
}
