/*
 * Models a message record read by Moshi and decodes its content string, itself a JSON object, into
 * a device or a broadcast shape. The adapter fills the seven JSON fields. parseMessageContentType
 * then reads content with org.json, stores what it finds in deviceContent or broadcastContent, and
 * reports which kind it found. Those two properties are shared mutable state: they stay null until
 * that method succeeds for their kind.
 */
package com.dorrinia.android.common_models.moshi

import androidx.annotation.Keep
import app.ui.DateUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.json.JSONObject
import java.util.Date

/**
 * The generated adapter neither reads nor writes deviceContent or broadcastContent, so both keep
 * their null default after decoding.
 */
@JsonClass(generateAdapter = true)
data class MessageContentMoshi(
    @Json(name = "id")
    val msgId: Long,
    @Json(name = "title")
    val title: String,
    @Json(name = "short_desc")
    val shortDesc: String,
    @Json(name = "content")
    val content: String,
    @Json(name = "created")
    val created: String,
    @Json(name = "read")
    val read: Boolean,

    @Json(name = "language")
    val language: String?,

    @Transient
    var deviceContent: DeviceMessageContentMoshi? = null,

    @Transient
    var broadcastContent: BroadcastMessageContentMoshi? = null,
) {

    /**
     * Result of parseMessageContentType; ILLEGAL means content was a JSON object that matched
     * neither shape.
     */
    @Keep
    enum class MessageContentType {
        ILLEGAL,
        DEVICE,
        BROADCAST,
    }

    @Keep
    enum class DeviceMessageContentType {
        @Json(name = "text") TEXT,
        @Json(name = "link") LINK, // 富文本
        @Json(name = "html") HTML;

        companion object {
            @JvmStatic
            fun parse(value: String): DeviceMessageContentType {
                // Matching ignores case, but only "rich_text" yields LINK and only "html" yields
                // HTML; every other value, including "link", falls back to TEXT, e.g. "Rich_Text"
                // gives LINK.
                return when (value.lowercase()) {
                    "rich_text" -> LINK
                    "html" -> HTML // HTML格式消息文本
                    else -> TEXT
                }
            }
        }
    }

    @Keep
    enum class BroadcastMessageContentType {
        @Json(name = "text") TEXT,
        @Json(name = "html") HTML,
        @Json(name = "link") LINK;

        companion object {
            @JvmStatic
            fun parse(value: String): BroadcastMessageContentType {
                // Matching ignores case; "html" and "link" map to their constants, and any other
                // type, e.g. "image", becomes TEXT.
                return when (value.lowercase()) {
                    "html" -> HTML // HTML格式消息文本
                    "link" -> LINK
                    else -> TEXT
                }
            }
        }
    }


    data class DeviceMessageContentMoshi(
        val deviceId: String,
        val deviceName: String,
        val messageType: DeviceMessageContentType,
        val message: String,
        val modelId: Int?,
        val manufacturerId: Int?,
        val createdTime: Date,
        val createdTimeStr: String?,

        var alertKey: String?,
    )


    data class BroadcastMessageContentMoshi(
        val broadcastType: BroadcastMessageContentType,
        val data: String,
    )


    /**
     * @return
     *
     * MessageContentType.DEVICE,
     * MessageContentType.BROADCAST,
     * MessageContentType.ILLEGAL,
     * null if the content could not be parsed
     */
    fun parseMessageContentType(): MessageContentType? {
        /**
         * Any exception inside makes the method return null without setting either content
         * property. This covers a JSONException when content is not a JSON object and a
         * NumberFormatException from a non-numeric model_id.
         */
        return try {
            val contentJson = JSONObject(content)


            // These locals are assigned inside lambdas, so Kotlin cannot smart-cast them later;
            // that is why the !! operators follow the null checks.
            var deviceId: String? = null
            var deviceName: String? = null
            var deviceMessageType: String? = null
            var deviceMessage: String? = null
            var deviceCreatedTimeStr: String? = null
            var deviceCreatedTime: Date? = null
            // opt gives null for a missing key, and a value that is not a JSON string, e.g. a
            // numeric device_id, is ignored and leaves the local null.
            contentJson.opt("device_id")?.let { if (it is String) deviceId = it }
            contentJson.opt("device_name")?.let { if (it is String) deviceName = it }
            contentJson.opt("message_type")?.let { if (it is String) deviceMessageType = it }
            contentJson.opt("message")?.let { if (it is String) deviceMessage = it }
            contentJson.opt("created_time")?.let { if (it is String) deviceCreatedTimeStr = it }
            if (deviceCreatedTimeStr != null) {
                deviceCreatedTime = DateUtils.parseDateTime(deviceCreatedTimeStr!!)
            }

            var type: String? = null
            var data: String? = null
            (contentJson.opt("type") as? String)?.let { type = it }
            (contentJson.opt("data") as? String)?.let { data = it }

            // Device content needs all five device fields and a parsed time, with neither type nor
            // data present. An object carrying both sets falls through to the broadcast check.
            if (deviceId != null
                && deviceName != null
                && deviceMessageType != null
                && deviceMessage != null
                && deviceCreatedTime != null
                && data == null
                && type == null
            ) {
                var deviceModelId: Int? = null
                var deviceManufacturerId: Int? = null
                var deviceAlertKey: String? = null
                // The value is accepted only as a string: "12" gives 12, a JSON number 12 is
                // ignored, and "abc" throws so the whole call returns null.
                contentJson.opt("model_id")?.let { if (it is String) deviceModelId = it.toInt() }
                contentJson.opt("manufacturer_id")
                    ?.let { if (it is String) deviceManufacturerId = it.toInt() }
                contentJson.opt("alert_key")?.let { if (it is String) deviceAlertKey = it }

                deviceContent = DeviceMessageContentMoshi(
                    deviceId = deviceId!!,
                    deviceName = deviceName!!,
                    messageType = DeviceMessageContentType.parse(deviceMessageType!!),
                    message = deviceMessage!!,
                    modelId = deviceModelId,
                    manufacturerId = deviceManufacturerId,
                    createdTime = deviceCreatedTime!!,
                    createdTimeStr = deviceCreatedTimeStr,
                    alertKey = deviceAlertKey,
                )
                return MessageContentType.DEVICE
            }


            if (type != null && data != null) {
                // Earlier values are not cleared, so a later BROADCAST result leaves a previous
                // deviceContent in place, and the reverse.
                broadcastContent = BroadcastMessageContentMoshi(
                    broadcastType = BroadcastMessageContentType.parse(type!!),
                    data = data!!,
                )
                return MessageContentType.BROADCAST
            }


            return MessageContentType.ILLEGAL
        } catch (e: Exception) {
            null
        }
    }


}
