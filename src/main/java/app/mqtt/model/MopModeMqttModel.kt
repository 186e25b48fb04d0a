/*
 * Mop-mode message tagged MOP_MODE that carries an id, a command string and a MopMode. fromJson
 * builds it from a JSON object and falls back to defaults instead of failing when fields are
 * missing or malformed.
 */
package app.mqtt.model

import org.json.JSONObject
import java.util.UUID

class MopModeMqttModel(
    val id: UUID,
    val command: String,
    val mopMode: MopMode
) : MqttModel(ModelType.MOP_MODE)
{

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MopModeMqttModel) return false

        if (id != other.id) return false
        if (command != other.command) return false
        if (mopMode != other.mopMode) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier combination over the same three fields that equals compares.
        var result = id.hashCode()
        result = 31 * result + command.hashCode()
        result = 31 * result + mopMode.hashCode()
        return result
    }

    override fun toString(): String {
        return "MopModeMqttModel(id=$id, command=$command, mopMode=$mopMode)"
    }

    companion object {
        fun fromJson(json: JSONObject): MopModeMqttModel {
            val idString = json.optString("id")
            val command = json.optString("command")
            val dataObj = json.optJSONObject("data")
            val modeCode = dataObj?.optInt("mop_mode") ?: 0

            // A missing or unparsable id gets a random UUID. Because equals compares id, two
            // parses of the same bad payload give unequal models.
            val uuid = try {
                UUID.fromString(idString)
            } catch (e: IllegalArgumentException) {
                // Handle invalid UUID string
                UUID.randomUUID()
            }
            // A missing data object or mop_mode field yields code 0. Any code that
            // MopMode.fromCode rejects becomes MopMode.NONE.
            val mode = MopMode.fromCode(modeCode) ?: MopMode.NONE

            return MopModeMqttModel(uuid, command, mode)
        }
    }

}
