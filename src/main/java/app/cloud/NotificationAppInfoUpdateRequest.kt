/*
 * Wraps one MessageApi.updateNotificationAppInfo call with a fixed device id and
 * NotificationAppInfoMoshi. The arguments are passed by position, device id first, and the call
 * yields the pending raw response body.
 */
package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.NotificationAppInfoMoshi
import io.reactivex.SingleSource
import okhttp3.ResponseBody
import retrofit2.Retrofit

internal class NotificationAppInfoUpdateRequest(
    private val deviceId: String,
    private val info: NotificationAppInfoMoshi
) : (Retrofit) -> SingleSource<ResponseBody> {

    override fun invoke(locator: Retrofit): SingleSource<ResponseBody> {
        val notificationApi: MessageApi = locator.create(MessageApi::class.java)
        return notificationApi.updateNotificationAppInfo(deviceId, info)
    }
}
