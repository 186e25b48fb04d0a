/*
 * Wraps a get or put smart area MQTT message. toJson serializes outgoing messages with the areas
 * under param.smart_areas, while parse reads incoming ones whose areas sit under data.smart_areas.
 * Each area is converted by SmartAreaData in both directions.
 */
package app.mqtt.model

import org.json.JSONArray
import org.json.JSONObject

class SmartAreaMqttModel(
    val id: String,
    val command: SmartAreaCommand,
    val data: List<SmartAreaData>
) : MqttModel(ModelType.SMART_AREA_MODE) {

    /**
     * Areas are written through SmartAreaData.toJson, so their centers and ordering fields are not
     * sent.
     */
    fun toJson() = JSONObject().also { json ->
        json.put("id", id)
        json.put("command", command.commandText)
        val array = JSONArray()
        data.forEach {
            array.put(it.toJson())
        }
        val param = JSONObject()
        param.put("smart_areas", array)
        json.put("param", param)
    }

    companion object {
        /**
         * Returns null when id or command is missing or unknown, or when data.smart_areas is
         * absent. An empty smart_areas array still gives a model with an empty list.
         */
        fun parse(json: JSONObject): SmartAreaMqttModel? { return try {
            if (!json.has("id")) null else {
                val id = json.getString("id")
                val key = json.getString("command")
                val command = SmartAreaCommand.fromValue(key) ?: return null

                if (json.has("data")) {
                    val data = json.getJSONObject("data")
                    if (data.has("smart_areas")) {
                        val array = data.getJSONArray("smart_areas")
                        val smartAreas = mutableListOf<SmartAreaData>()
                        for (i in 0 until array.length()) {
                            val item = array.getJSONObject(i)
                            // Areas that SmartAreaData.parse rejects are dropped one by one, so a
                            // bad entry only shortens the list. An entry that is not a JSON
                            // object, however, throws and fails the whole message.
                            val sap = SmartAreaData.parse(item)
                            if (sap != null) smartAreas.add(sap)
                        }
                        return SmartAreaMqttModel(id, command, smartAreas)
                    }
                }
                return null
            }
        } catch (e: Exception) {
            null
        } }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SmartAreaMqttModel) return false

        if (id != other.id) return false
        if (command != other.command) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + command.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }

    override fun toString(): String = "SmartAreaPropertyMqttModel(" +
            "id=$id, command=$command, data=$data" +
            ")"
}
