/*
 * Error callback that always logs a fixed failure message first. When the throwable is an
 * ApiException whose mapped device error is an invalid user ID, invalid refresh token or missing
 * login info, it asks the current BaseActivity to show the login-expired warning. Any other error
 * is only logged.
 */
package app.device

import alexa.ErrorMapper
import app.activity.ActivityStack
import app.activity.BaseActivity
import app.error.ErrorCode
import logging.Logger
import app.error.ApiException

object MarkDeviceReadErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        MarkDeviceReadErrorHandler.onError(it)
    }

    fun onError(it: Throwable) {
        Logger.log("markAllDeviceMessagesRead failed")
        if (it is ApiException) {
            val deviceError = ErrorMapper.toDeviceError(it)
            val errorCode = deviceError?.error
            if (errorCode == ErrorCode.INVALID_USER_ID || errorCode == ErrorCode.INVALID_REFRESH_TOKEN || errorCode == ErrorCode.NO_LOGIN_INFO
            ) {
                // No warning is shown when there is no current activity reference or it yields
                // null.
                val mainActivity = ActivityStack.instance.getCurrentActivityRef()?.get() as BaseActivity?
                mainActivity?.showLoginExpiredWarning()
            }
        }
    }
}
