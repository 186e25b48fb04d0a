/*
 * Holds one device record as read from and written to JSON, with each property mapped to a
 * snake_case key; only deviceId is required and every other property defaults to null. Two helpers
 * derive states from the stored values: isExpired() compares the expiration text against the
 * current clock, and isViewOnly() combines the trial flag with the first listed authority.
 */
package com.dorrinia.android.common_models.moshi

import app.ui.DateUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * JSON model of a device.
 */
@JsonClass(generateAdapter = true)
data class DeviceMoshi(
    @Json(name = "device_id")                          val deviceId: String,

    @Json(name = "device_name")                       var deviceName: String? = null,

    @Json(name = "manufacturer")                       val manufacturer: String? = null,
    @Json(name = "manufacturer_id")                    val manufacturerId: Int? = null,

    @Json(name = "model")                              val model: String? = null,
    @Json(name = "model_id")                           val modelId: Int? = null,
    @Json(name = "components")                         var components: List<DeviceComponentMoshi>? = null,

    @Json(name = "hardware_version")                   val hardwareVersion: String? = null,
    @Json(name = "software_version")                   val softwareVersion: String? = null,
    @Json(name = "status")                             val status: String? = null,
    @Json(name = "activated")                          val activated: Boolean? = null,
    @Json(name = "created")                            val created: String? = null,
    @Json(name = "last_updated")                       val lastUpdated: String? = null,

    @Json(name = "device_users")                       var deviceUsers: List<DeviceUserMoshi>? = null,

    @Json(name = "owner_id")                           val ownerId: String? = null,

    @Json(name = "owner_display_name")                 val ownerNickname: String? = null,

    // properties
    @Json(name = "properties")                         var properties: Map<String, String>? = null,

    @Json(name = "is_trial")                           val isTrial: Boolean? = null,
    @Json(name = "expiration")                         val expiration: String? = null,
    @Json(name = "is_expired")                         val isExpired: Boolean? = null,
    @Json(name = "authorities")                        val authorities: List<String>? =null
) {

    /**
     * Compares the expiration date with the current date and time and returns
     * whether it has passed.
     */
    fun isExpired(): Boolean {
        // The pattern produces millisecond text followed by a numeric zone offset, and
        // SimpleDateFormat uses the device's default time zone and locale.
        val date = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        val ca = Calendar.getInstance()
        val time: String = SimpleDateFormat(date).format(ca.time)
        // The comparison below is done on text, so it orders chronologically only when the
        // normalized value has the same field layout and offset as the formatted current time.
        val expirationDate = DateUtils.normalizeIsoDate(expiration)
        val expired = expirationDate?.compareTo(time)
        // When normalization yields null, no comparison happens and the device counts as not
        // expired.
        if (expired != null) {
            // A result of zero, meaning identical text, also counts as expired, so expiry takes
            // effect at the exact instant.
            return expired <= 0
        }
        return false
    }

    /**
     * Returns true for a trial device whose first authority is VIEW.
     */
    fun isViewOnly(): Boolean {
        // A null isTrial, or null or empty authorities, gives false; only the first entry is
        // checked, so VIEW later in the list does not count.
        if (isTrial == true && "VIEW" == authorities?.firstOrNull()) {
            return true
        }
        return false
    }

}
