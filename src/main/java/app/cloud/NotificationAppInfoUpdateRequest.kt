package app.cloud

import app.api.NotificationApi
import com.dorrinia.android.common_models.moshi.NotificationAppInfoMoshi
import j5.r_2
import okhttp3.ResponseBody
import retrofit2.Retrofit

/**
 * Sends info for deviceId to updateNotificationAppInfo; NotificationAppInfoSaveRequest passes the
 * same pair to the delete endpoint.
 */
internal class NotificationAppInfoUpdateRequest(
    private val deviceId: String,
    private val info: NotificationAppInfoMoshi
) : (Retrofit) -> r_2<ResponseBody> {

    override fun invoke(locator: Retrofit): r_2<ResponseBody> {
        val notificationApi: NotificationApi = locator.create(NotificationApi::class.java)
        return notificationApi.updateNotificationAppInfo(deviceId, info)
    }
}
