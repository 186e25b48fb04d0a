/*
 * Success callback that only logs completion of an invitation request.
 */
package invite

import okhttp3.ResponseBody
import logging.Logger

object InviteSuccessHandler : (ResponseBody) -> Unit {
    override fun invoke(result: ResponseBody) {
        Logger.log("accept invitation success")
    }
}
