/*
 * Handles a failed invitation request: it logs the failure, maps API errors to a device error, and
 * for an invalid user id, invalid refresh token or missing login info asks the current activity to
 * warn that login expired.
 */
package invite

import alexa.ErrorMapper
import app.activity.ActivityStack
import app.activity.BaseActivity
import app.error.ErrorCode
import logging.Logger
import app.error.ApiException

object InviteErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Logger.log("accept invitation failed")
        if (throwable is ApiException) {
            val deviceError = ErrorMapper.instance.toDeviceError(throwable)
            if (deviceError?.error == ErrorCode.INVALID_USER_ID ||
                deviceError?.error == ErrorCode.INVALID_REFRESH_TOKEN ||
                deviceError?.error == ErrorCode.NO_LOGIN_INFO
            ) {
                (ActivityStack.instance.getCurrentActivityRef()?.get() as BaseActivity?)
                    ?.showLoginExpiredWarning()
            }
        }
    }
}
