package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.MessageReadMoshi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * Sends the whole MessageReadMoshi in one call rather than a single message id and flag.
 */
class MessageReadMarker(private val read: MessageReadMoshi): (v_2) -> r_2<out j0_2> {
    override fun invoke(serviceLocator: v_2): r_2<out j0_2> {
        return serviceLocator.b(MessageApi::class.java).markDeviceMessagesRead(read)
    }

}
