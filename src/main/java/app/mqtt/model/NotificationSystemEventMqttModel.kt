/*
 * Represents a system event notification received over MQTT, built from a JSON object by parse.
 * Only the key must map to a known value for parsing to succeed; the other fields are optional or
 * defaulted, and any exception during parsing makes parse return null instead of throwing.
 * Equality uses key, event type, timestamp, device id and broadcast id, and ignores value, message
 * and data.
 */
package app.mqtt.model

import com.dorrinia.android.common_models.enums.NotificationSystemEventKey
import com.dorrinia.android.common_models.enums.NotificationSystemEventType
import org.json.JSONObject

class NotificationSystemEventMqttModel(
    val key: NotificationSystemEventKey,
    private val eventType: NotificationSystemEventType?,
    val timestamp: String,
    private val value: Float?,
    private val message: String?,
    var deviceId: String?,
    private val data: Any?,
    private val broadcastId: Long?
) : MqttModel(ModelType.SYSTEM_EVENT) {

    override fun equals(other: Any?): Boolean {
        val that = other as? NotificationSystemEventMqttModel ?: return false

        return this.key == that.key &&
                this.eventType == that.eventType &&
                this.timestamp == that.timestamp &&
                this.deviceId == that.deviceId &&
                this.broadcastId == that.broadcastId
    }

    /**
     * Adds the hashes of key, eventType and deviceId, where a null field contributes 0; all three
     * are also compared in equals, so equal objects hash alike.
     */
    override fun hashCode() = key.hashCode().plus(eventType.hashCode()).plus(deviceId.hashCode())

    override fun toString(): String {
        return "NotificationSystemEventMqttModel(key=$key, eventType=$eventType, timestamp=$timestamp, value=$value, message=$message, deviceId=$deviceId, data=$data, broadcastId=$broadcastId)"
    }

    companion object {
        fun parse(json: JSONObject): NotificationSystemEventMqttModel? {
            try {
                val keyString = json.getString("key")
                // A key string that NotificationSystemEventKey.parse cannot map ends parsing with
                // null.
                val key = NotificationSystemEventKey.parse(keyString) ?: return null

                // The type field must be present, because getString throws on a missing key and
                // the catch turns that into a null result.
                val typeString = json.getString("type")
                val eventType = NotificationSystemEventType.parse(typeString)

                // Without a timestamp field, the current time in epoch milliseconds is used as a
                // string, so two parses of the same message can compare unequal.
                val timestamp =
                    json.optString("timestamp", System.currentTimeMillis().toString())

                val value =
                    if (json.has("value")) json.getDouble("value").toFloat() else null

                val message =
                    if (json.has("message")) json.getString("message") else null

                val deviceId =
                    if (json.has("device_id")) json.getString("device_id") else null

                val data: Any? = json.opt("data")

                val broadcastId =
                    if (json.has("msg.id")) json.getLong("msg.id") else null

                return NotificationSystemEventMqttModel(
                    key = key,
                    eventType = eventType,
                    timestamp = timestamp,
                    value = value,
                    message = message,
                    deviceId = deviceId,
                    data = data,
                    broadcastId = broadcastId
                )
            } catch (e: Exception) {
            }

            return null
        }
    }
}
