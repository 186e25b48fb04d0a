package app.cloud

import app.api.NotificationApi
import com.dorrinia.android.common_models.moshi.NotificationAppInfoMoshi
import j5.r_2
import okhttp3.ResponseBody
import retrofit2.Retrofit

internal class NotificationAppInfoSaveRequest(
    private val deviceId: String,
    private val info: NotificationAppInfoMoshi
) :
    (Retrofit) -> r_2<ResponseBody> {

    /**
     * Sends deviceId and info by name to deleteNotificationAppInfo;
     * NotificationAppInfoUpdateRequest uses updateNotificationAppInfo instead.
     */
    override fun invoke(locator: Retrofit): r_2<ResponseBody> {
        return locator.create(NotificationApi::class.java)
            .deleteNotificationAppInfo(deviceId = deviceId, info = info)
    }
}
