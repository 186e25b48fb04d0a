package app.cloud

import app.api.MessageApi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * Marks message id with read; no page is loaded here.
 */
class MessagePageLoader(private val id: Long, private val read: Boolean): (v_2) ->
        r_2<out j0_2> {
    override fun invoke(ioc: v_2): r_2<out j0_2> {
        return ioc.b(MessageApi::class.java).
                updateDeviceMessageRead(id,read)
    }
}
