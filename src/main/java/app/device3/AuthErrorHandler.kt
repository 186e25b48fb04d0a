/*
 * Shows a login-expired warning when an ApiException carries the invalid user id or invalid
 * refresh token code. Every other throwable is ignored.
 */
package app.device3

import app.activity.ActivityStack
import app.error.ApiException
import app.error.ErrorCode

internal object AuthErrorHandler : (Throwable) -> Unit {
  fun handleAuthError(t: Throwable) {
    if (t is ApiException &&
      (t.error == ErrorCode.INVALID_USER_ID || t.error == ErrorCode.INVALID_REFRESH_TOKEN)
    ) {
      // If there is no current activity, or it has already been cleared, nothing is shown.
      val topActivity = ActivityStack.instance.getCurrentActivityRef()?.get()
      topActivity?.showLoginExpiredWarning()
    }
  }

  override fun invoke(t: Throwable) {
    handleAuthError(t)
  }
}
