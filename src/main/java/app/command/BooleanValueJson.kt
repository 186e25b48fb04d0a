package app.command

import app.mqtt.model.SmartPressurizationMqttModel
import org.json.JSONObject

// Builds {"id": ..., "value": ...}; value only when present.
class BooleanValueJson(private val model: SmartPressurizationMqttModel) : () -> Any {
    override fun invoke(): Any = JSONObject().apply {
        put("id", model.id)
        // A null value leaves the key out instead of sending JSON null.
        model.value?.let { put("value", it) }
    }
}
