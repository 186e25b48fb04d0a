/*
 * Wraps one MessageApi.deleteNotificationAppInfo call. It passes the device id as id and the
 * NotificationAppInfoMoshi as body, and is a function from a Retrofit to the pending raw response
 * body.
 */
package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.NotificationAppInfoMoshi
import io.reactivex.SingleSource
import okhttp3.ResponseBody
import retrofit2.Retrofit

internal class NotificationAppInfoSaveRequest(
    private val deviceId: String,
    private val info: NotificationAppInfoMoshi
) :
    (Retrofit) -> SingleSource<ResponseBody> {

    override fun invoke(locator: Retrofit): SingleSource<ResponseBody> {
        return locator.create(MessageApi::class.java)
            .deleteNotificationAppInfo(id = deviceId, body = info)
    }
}
