package app.cloud

import app.api.NotificationApi
import j5.r_2
import okhttp3.ResponseBody
import retrofit2.Retrofit

/**
 * Takes no input, so one shared object suffices; marks all broadcast messages read.
 */
internal object NotificationPageRequest :
    (Retrofit) -> r_2<ResponseBody> {

    override fun invoke(locator: Retrofit): r_2<ResponseBody> {
        val notificationApi: NotificationApi = locator.create(NotificationApi::class.java)
        return notificationApi.markAllBroadcastMessagesRead()
    }
}
