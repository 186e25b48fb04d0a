/*
 * Error callback that reacts only to expired logins: invoke forwards to onError, which acts on an
 * ApiException whose mapped device error is an invalid user ID, invalid refresh token or missing
 * login info, and ignores every other throwable.
 */
package app.device

import alexa.ErrorMapper
import app.activity.ActivityStack
import app.activity.BaseActivity
import app.error.ErrorCode
import app.error.ApiException

object AuthErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        AuthErrorHandler.onError(it)
    }

    fun onError(it: Throwable) {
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
