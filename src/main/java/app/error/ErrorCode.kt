/*
 * Defines the error codes used across the app and maps an Int back to its entry. Entries fall into
 * three kinds: client-side codes from 50000 up, HTTP statuses taken from HttpURLConnection or
 * written as literals, and numeric codes that the server puts in its JSON error body, grouped by
 * thousands per domain. ApiException produces an Int from a status and error body, and fromCode
 * turns it into an entry, with null for any code that has none. Every code is distinct, so each
 * Int matches at most one entry.
 */
package app.error

import java.net.HttpURLConnection

/**
 * code is compared both with HTTP statuses and with the body's numeric code, so one Int space
 * holds both kinds.
 */
enum class ErrorCode(val code: Int) {
    /** Internal error */
    UNKNOWN_ERROR(50000),
    /**
     * Codes from 50000 up never come from the server directly; ApiException picks some of them
     * from error text, such as 50005 for Bad credentials.
     */
    NO_LOGIN_INFO(50001),
    INTERNAL_ERROR(50002),
    JSON_PARSE_ERROR(50003),
    ACCOUNT_NOT_EXISTS(50004),
    INVALID_PASSWORD(50005),
    INVALID_REFRESH_TOKEN(50006),
    ACCOUNT_DISABLED(50007),
    FAILED_TO_SEND_SMS(50008),
    TRIAL_NOT_ALLOWED_AT_CURRENT_TIME(50009),

    /** Http error */
    BAD_REQUEST(HttpURLConnection.HTTP_BAD_REQUEST),
    /**
     * These wrap HttpURLConnection constants, e.g. HTTP_UNAUTHORIZED is 401, so they match a raw
     * response status.
     */
    UNAUTHORIZED(HttpURLConnection.HTTP_UNAUTHORIZED),
    FORBIDDEN(HttpURLConnection.HTTP_FORBIDDEN),
    NOT_FOUND(HttpURLConnection.HTTP_NOT_FOUND),
    METHOD_NOT_ALLOWED(HttpURLConnection.HTTP_BAD_METHOD),
    NOT_ACCEPTED(HttpURLConnection.HTTP_NOT_ACCEPTABLE),
    DATA_CONFLICT(HttpURLConnection.HTTP_CONFLICT),
    UNSUPPORTED_MEDIA_TYPE(HttpURLConnection.HTTP_UNSUPPORTED_TYPE),
    SERVER_INTERNAL_ERROR(HttpURLConnection.HTTP_INTERNAL_ERROR),
    SERVER_NOT_IMPLEMENTED(HttpURLConnection.HTTP_NOT_IMPLEMENTED),
    SERVER_BAD_GETAWAY(HttpURLConnection.HTTP_BAD_GATEWAY),
    SERVER_UNAVAILABLE(HttpURLConnection.HTTP_UNAVAILABLE),
    SERVER_GATEWAY_TIMEOUT(HttpURLConnection.HTTP_GATEWAY_TIMEOUT),
    SERVER_VERSION_NOT_SUPPORT(HttpURLConnection.HTTP_VERSION),
    /**
     * HttpURLConnection has no constants past HTTP_VERSION (505), so the statuses 506 to 511 are
     * written as literals.
     */
    SERVER_VARIANT_ALSO_NEGOTIATES(506),
    SERVER_INSUFFICIENT_STORAGE(507),
    SERVER_LOOP_DETECTED(508),
    SERVER_NOT_EXTENDED(510),
    SERVER_AUTHENTICATION_REQUIRED(511),

    /**
     * ApiException maps a 400 whose body code is 1300 to this entry.
     */
    VERIFY_SEND_MOST(1300),
    INVALID_USER_ID(1400),

    USER_NOT_FOUND(2400),

    /**
     * 2401 is matched against the body code of a 400 response, not against the HTTP status.
     */
    INVALID_PIN(2401),

    INVALID_ACCOUNT(2405),
    INVALID_GENDER(2406),

    ACCOUNT_ALREADY_EXISTS(2407),

    /** 地图 */
    MAP_STILL_USED(3400),
    MAP_NOT_FOUND(3401),
    CANNOT_DELETE_MAP_RESOURCE(3500),
    GEN_MAP_URL_ERROR(3501),

    /** 设备 */
    DEVICE_NOT_FOUND(4400),
    DEVICE_UPDATE_CONFLICT(4401),
    DEVICE_INFO_INSUFFICIENT(4402),
    DEVICE_ACCESS_DENIED(4403),
    DEVICE_LOC_NOT_FOUND(4404),

    /** 固件 */
    FIRMWARE_NOT_FOUND(5400),

    /** 4xx manufacture（设备厂商）异常 */
    MANUFACTURER_ALREADY_EXISTS(6401),
    MANUFACTURER_DELETE_NOT_ALLOW(6402),

    /** 4xx 设备型号异常 */
    MODEL_OR_MANUFACTURER_NOT_FOUND(7400),
    MODEL_ALREADY_EXISTS(7401),
    MODEL_DELETE_NOT_ALLOW(7402),
    MODEL_OR_MANUFACTURER_INVALID(7403),

    /** 4xx 移动端异常 */
    MOBILE_APP_NOT_FOUND(8400),
    MOBILE_APP_ALREADY_EXISTS(8401),

    /** 4xx 定时任务异常 */
    SCHEDULED_TASK_NOT_FOUND(9400),
    /**
     * Chosen by ApiException only when a 409 response carries body code 9401; otherwise the 409
     * stays DATA_CONFLICT.
     */
    SCHEDULED_TASK_UPDATE_CONFLICT(9401),

    /** 任务 */
    TASK_NOT_FOUND(10400),

    /**
     * A 400 whose body code is 12400 maps here.
     */
    INVALID_INVITEE(12400),

    /**
     * 5000 and 50000 are different entries, as are 4000 and 40001, so mind the digit count when
     * adding codes.
     */
    INTERNAL_SERVER_ERROR(5000),
    INVALID_FAILED_OR_ARGUMENT(4000),
    /**
     * The underscore is only a digit separator, so the value is 40001.
     */
    MESSAGE_NOT_READABLE(4_0001)
        ;

    companion object {
        /**
         * Tests each entry's code in declaration order and returns the first match, or null when
         * nothing matches. Each entry has exactly one branch, so a new entry needs its own branch
         * here; without one it never resolves and ApiException reports it as UNKNOWN_ERROR.
         */
        fun fromCode(code: Int): ErrorCode? {
            return when {
                code == UNKNOWN_ERROR.code -> UNKNOWN_ERROR
                code == NO_LOGIN_INFO.code -> NO_LOGIN_INFO
                code == INTERNAL_ERROR.code -> INTERNAL_ERROR
                code == JSON_PARSE_ERROR.code -> JSON_PARSE_ERROR
                code == ACCOUNT_NOT_EXISTS.code -> ACCOUNT_NOT_EXISTS
                code == INVALID_PASSWORD.code -> INVALID_PASSWORD
                code == INVALID_REFRESH_TOKEN.code -> INVALID_REFRESH_TOKEN
                code == ACCOUNT_DISABLED.code -> ACCOUNT_DISABLED
                code == FAILED_TO_SEND_SMS.code -> FAILED_TO_SEND_SMS
                code == TRIAL_NOT_ALLOWED_AT_CURRENT_TIME.code -> TRIAL_NOT_ALLOWED_AT_CURRENT_TIME
                code == BAD_REQUEST.code -> BAD_REQUEST
                code == UNAUTHORIZED.code -> UNAUTHORIZED
                code == FORBIDDEN.code -> FORBIDDEN
                code == NOT_FOUND.code -> NOT_FOUND
                code == METHOD_NOT_ALLOWED.code -> METHOD_NOT_ALLOWED
                code == NOT_ACCEPTED.code -> NOT_ACCEPTED
                code == DATA_CONFLICT.code -> DATA_CONFLICT
                code == UNSUPPORTED_MEDIA_TYPE.code -> UNSUPPORTED_MEDIA_TYPE
                code == SERVER_INTERNAL_ERROR.code -> SERVER_INTERNAL_ERROR
                code == SERVER_NOT_IMPLEMENTED.code -> SERVER_NOT_IMPLEMENTED
                code == SERVER_BAD_GETAWAY.code -> SERVER_BAD_GETAWAY
                code == SERVER_UNAVAILABLE.code -> SERVER_UNAVAILABLE
                code == SERVER_GATEWAY_TIMEOUT.code -> SERVER_GATEWAY_TIMEOUT
                code == SERVER_VERSION_NOT_SUPPORT.code -> SERVER_VERSION_NOT_SUPPORT
                code == SERVER_VARIANT_ALSO_NEGOTIATES.code -> SERVER_VARIANT_ALSO_NEGOTIATES
                code == SERVER_INSUFFICIENT_STORAGE.code -> SERVER_INSUFFICIENT_STORAGE
                code == SERVER_LOOP_DETECTED.code -> SERVER_LOOP_DETECTED
                code == SERVER_NOT_EXTENDED.code -> SERVER_NOT_EXTENDED
                code == SERVER_AUTHENTICATION_REQUIRED.code -> SERVER_AUTHENTICATION_REQUIRED
                code == VERIFY_SEND_MOST.code -> VERIFY_SEND_MOST
                code == INVALID_USER_ID.code -> INVALID_USER_ID
                code == USER_NOT_FOUND.code -> USER_NOT_FOUND
                code == INVALID_PIN.code -> INVALID_PIN
                code == INVALID_ACCOUNT.code -> INVALID_ACCOUNT
                code == INVALID_GENDER.code -> INVALID_GENDER
                code == ACCOUNT_ALREADY_EXISTS.code -> ACCOUNT_ALREADY_EXISTS
                code == MAP_STILL_USED.code -> MAP_STILL_USED
                code == MAP_NOT_FOUND.code -> MAP_NOT_FOUND
                code == CANNOT_DELETE_MAP_RESOURCE.code -> CANNOT_DELETE_MAP_RESOURCE
                code == GEN_MAP_URL_ERROR.code -> GEN_MAP_URL_ERROR
                code == DEVICE_NOT_FOUND.code -> DEVICE_NOT_FOUND
                code == DEVICE_UPDATE_CONFLICT.code -> DEVICE_UPDATE_CONFLICT
                code == DEVICE_INFO_INSUFFICIENT.code -> DEVICE_INFO_INSUFFICIENT
                code == DEVICE_ACCESS_DENIED.code -> DEVICE_ACCESS_DENIED
                code == DEVICE_LOC_NOT_FOUND.code -> DEVICE_LOC_NOT_FOUND
                code == FIRMWARE_NOT_FOUND.code -> FIRMWARE_NOT_FOUND
                code == MANUFACTURER_ALREADY_EXISTS.code -> MANUFACTURER_ALREADY_EXISTS
                code == MANUFACTURER_DELETE_NOT_ALLOW.code -> MANUFACTURER_DELETE_NOT_ALLOW
                code == MODEL_OR_MANUFACTURER_NOT_FOUND.code -> MODEL_OR_MANUFACTURER_NOT_FOUND
                code == MODEL_ALREADY_EXISTS.code -> MODEL_ALREADY_EXISTS
                code == MODEL_DELETE_NOT_ALLOW.code -> MODEL_DELETE_NOT_ALLOW
                code == MODEL_OR_MANUFACTURER_INVALID.code -> MODEL_OR_MANUFACTURER_INVALID
                code == MOBILE_APP_NOT_FOUND.code -> MOBILE_APP_NOT_FOUND
                code == MOBILE_APP_ALREADY_EXISTS.code -> MOBILE_APP_ALREADY_EXISTS
                code == SCHEDULED_TASK_NOT_FOUND.code -> SCHEDULED_TASK_NOT_FOUND
                code == SCHEDULED_TASK_UPDATE_CONFLICT.code -> SCHEDULED_TASK_UPDATE_CONFLICT
                code == TASK_NOT_FOUND.code -> TASK_NOT_FOUND
                code == INVALID_INVITEE.code -> INVALID_INVITEE
                code == INTERNAL_SERVER_ERROR.code -> INTERNAL_SERVER_ERROR
                code == INVALID_FAILED_OR_ARGUMENT.code -> INVALID_FAILED_OR_ARGUMENT
                code == MESSAGE_NOT_READABLE.code -> MESSAGE_NOT_READABLE
                else -> null
            }
        }
    }
}
