package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import d9.v_2
import j5.r_2

/**
 * page and size go to getDeviceMessages unchanged; no range check is made on either here.
 */
class MessagePageQuery(private val deviceId: String, private val page: Long, private val size: Long):
    (v_2) -> r_2<out PageMoshi<MessageContentMoshi>> {
    override fun invoke(serviceLocator: v_2): r_2<out PageMoshi<MessageContentMoshi>> {
        return serviceLocator.b(MessageApi::class.java).
                getDeviceMessages(deviceId,page,size)
    }
}
