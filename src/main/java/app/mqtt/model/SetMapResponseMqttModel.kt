/*
 * Parses the robot's reply to a set-map command into a success flag and the optional map id.
 */
package app.mqtt.model

import org.json.JSONObject

/**
 * The robot's answer (31) to SET_MAP (72): `{"map_id":id,"result":b}`.
 */
data class SetMapResponseMqttModel(

	val successful: Boolean,

	val mapId: String?

) : MqttModel(ModelType.SET_MAP_RESPONSE) {

	val isSuccessful: Boolean get() = successful

	companion object factory {

		fun parse(json: JSONObject): SetMapResponseMqttModel? = try {
			// A missing "map_id" gives a null id; a missing "result" throws, and parse returns
			// null.
			SetMapResponseMqttModel(json.getBoolean("result"), if (json.has("map_id")) json.getString("map_id") else null)
		} catch (e: Exception) {
			null
		}

	}

}
