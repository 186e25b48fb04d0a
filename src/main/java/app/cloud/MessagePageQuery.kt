/*
 * Requests one page of a device's messages from MessageApi and returns it as a PageMoshi of
 * MessageContentMoshi; each invoke builds a fresh API client from the given Retrofit.
 */
package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

class MessagePageQuery(private val deviceId: String, private val page: Long, private val size: Long):
    (Retrofit) -> SingleSource<out PageMoshi<MessageContentMoshi>> {
    override fun invoke(serviceLocator: Retrofit): SingleSource<out PageMoshi<MessageContentMoshi>> {
        return serviceLocator.create(MessageApi::class.java).
                getDeviceMessages(deviceId,page,size)
    }
}
