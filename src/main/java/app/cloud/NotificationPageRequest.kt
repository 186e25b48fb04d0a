/*
 * A stateless singleton that calls MessageApi.markAllBroadcastMessagesReadFlag, which takes no
 * arguments, and yields the raw response body.
 */
package app.cloud

import app.api.MessageApi
import io.reactivex.SingleSource
import okhttp3.ResponseBody
import retrofit2.Retrofit

internal object NotificationPageRequest :
    (Retrofit) -> SingleSource<ResponseBody> {

    override fun invoke(locator: Retrofit): SingleSource<ResponseBody> {
        val notificationApi: MessageApi = locator.create(MessageApi::class.java)
        return notificationApi.markAllBroadcastMessagesReadFlag()
    }
}
