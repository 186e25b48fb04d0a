/*
 * Lists the three task states. Moshi reads and writes them by their capitalized @Json names, while
 * text lookup uses the lowercase rawValue strings.
 */
package com.dorrinia.android.common_models.moshi

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
enum class DeviceTaskStatus(val rawValue: String) {
    @Json(name = "Running")
    RUNNING("running"),

    @Json(name = "Stopped")
    STOPPED("stopped"),

    @Json(name = "Finished")
    FINISHED("finished");

    companion object {
        fun fromRawValue(value: String): DeviceTaskStatus? {
            // Lowercasing the input first lets "Running", "RUNNING" and "running" all resolve to
            // RUNNING, matching the capitalized JSON names as well as rawValue.
            return when (value.lowercase()) {
                RUNNING.rawValue -> RUNNING
                STOPPED.rawValue -> STOPPED
                FINISHED.rawValue -> FINISHED
                else -> null
            }
        }

        @JvmStatic
        fun parse(s: String): DeviceTaskStatus? = fromRawValue(s)
    }
}
