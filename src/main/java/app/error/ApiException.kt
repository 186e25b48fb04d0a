/*
 * Turns a Retrofit HttpException into an ApiException that carries the raw HTTP status plus an
 * ErrorCode. The constructor reads the JSON error body once, picks a code from the status and the
 * body's code, message, error and error_description fields, then resolves it through
 * ErrorCode.fromCode. The superclass call asserts a non-null response.
 */
package app.error

import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Wraps a Retrofit HttpException and is one itself, so callers may test for either. code keeps the
 * raw HTTP status, and error refines it using the JSON error body.
 */
class ApiException(exception: HttpException) : HttpException(exception.response()!!) {
    val code: Int
    val error: ErrorCode

    init {
        val httpCode = exception.code()
        // Every fallback path yields httpCode; only a recognised body gives a more specific code.
        val errorCode = run {
            // An ApiException has read the one-shot body already, so its result is kept.
            if (exception is ApiException) return@run exception.error.code
            val errorBody = exception.response()?.errorBody() ?: return@run httpCode
            return@run try {
                // string() consumes the body; non-JSON text throws JSONException and falls back to
                // the status.
                val json = JSONObject(errorBody.string())
                // Missing keys never throw: code reads as 0 and strings as empty, so absent fields
                // fail every check below.
                val code = json.optInt("code")
                json.optString("type")
                val message = json.optString("message")
                val error = json.optString("error")
                val errorDescription = json.optString("error_description")

                // Only 400, 401 and 409 are refined; any other status passes through unchanged.
                when (httpCode) {
                    ErrorCode.BAD_REQUEST.code -> {
                        when {
                            // Checked top to bottom, so invalid_grant wins: 400 with description
                            // Bad credentials gives 50005, an unlisted description stays 400.
                            error == "invalid_grant" && errorDescription.isNotEmpty() -> {
                                when {
                                    errorDescription == "Bad credentials" -> ErrorCode.INVALID_PASSWORD.code
                                    errorDescription.contains("refresh token", ignoreCase = true) -> ErrorCode.INVALID_REFRESH_TOKEN.code
                                    errorDescription == "User is disabled" -> ErrorCode.ACCOUNT_DISABLED.code
                                    else -> ErrorCode.BAD_REQUEST.code
                                }
                            }

                            message.contains("Failed to send verification code", ignoreCase = true) -> ErrorCode.FAILED_TO_SEND_SMS.code
                            // These compare the body's own code, so a 400 whose body has code 2401
                            // yields INVALID_PIN.
                            code == ErrorCode.INVALID_PIN.code -> ErrorCode.INVALID_PIN.code
                            code == ErrorCode.INVALID_INVITEE.code -> ErrorCode.INVALID_INVITEE.code
                            message.contains("is not allowed to trial at current time", ignoreCase = true) -> ErrorCode.TRIAL_NOT_ALLOWED_AT_CURRENT_TIME.code
                            code == ErrorCode.VERIFY_SEND_MOST.code -> ErrorCode.VERIFY_SEND_MOST.code
                            else -> ErrorCode.BAD_REQUEST.code
                        }
                    }

                    ErrorCode.UNAUTHORIZED.code -> {
                        when (errorDescription) {
                            "User not found" -> ErrorCode.ACCOUNT_NOT_EXISTS.code
                            "Bad credentials" -> ErrorCode.INVALID_PASSWORD.code
                            else -> ErrorCode.UNAUTHORIZED.code
                        }
                    }

                    ErrorCode.DATA_CONFLICT.code -> {
                        when (code) {
                            ErrorCode.SCHEDULED_TASK_UPDATE_CONFLICT.code -> ErrorCode.SCHEDULED_TASK_UPDATE_CONFLICT.code
                            else -> httpCode
                        }
                    }

                    else -> httpCode
                }
            } catch (e: JSONException) {
                httpCode
            }
        }
        code = httpCode
        // A status without an entry, e.g. 418, gives UNKNOWN_ERROR while code keeps 418.
        error = ErrorCode.fromCode(errorCode) ?: ErrorCode.UNKNOWN_ERROR
    }
}
