package app.cloud

import app.api.MobileAppApi
import com.dorrinia.android.common_models.moshi.MobileAppVersionMoshi
import j5.r_2
import retrofit2.Retrofit

internal class MobileAppVersionRequest(
    private val appId: String
) : (Retrofit) -> r_2<MobileAppVersionMoshi> {

    /**
     * Asks for the latest release of appId; the result is a single version object.
     */
    override fun invoke(locator: Retrofit): r_2<MobileAppVersionMoshi> {
        val mobileAppApi: MobileAppApi = locator.create(MobileAppApi::class.java)
        return mobileAppApi.getLatestMobileApp(appId)
    }
}
