/*
 * Asks MessageApi to set one message's read flag to the stored value; the result is the raw
 * response body.
 */
package app.cloud

import app.api.MessageApi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

class MessagePageLoader(private val id: Long, private val read: Boolean): (Retrofit) ->
        SingleSource<out ResponseBody> {
    override fun invoke(ioc: Retrofit): SingleSource<out ResponseBody> {
        return ioc.create(MessageApi::class.java).
                updateDeviceMessageRead(id,read)
    }
}
