/*
 * Posts one MessageReadMoshi to MessageApi to mark device messages read, returning the reply as an
 * unparsed ResponseBody inside a SingleSource built on each invoke.
 */
package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.MessageReadMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

class MessageReadMarker(private val read: MessageReadMoshi): (Retrofit) -> SingleSource<out ResponseBody> {
    override fun invoke(serviceLocator: Retrofit): SingleSource<out ResponseBody> {
        return serviceLocator.create(MessageApi::class.java).markDeviceMessagesRead(read)
    }

}
