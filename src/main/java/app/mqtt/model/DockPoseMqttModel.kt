package app.mqtt.model

import app.map2.Pose
import org.json.JSONObject

/**
 * Dock pose report (21), the keys of POSE: `{x, y, z, yaw, roll, pitch}`. A missing coordinate
 * reads as 88888, the value that marks an unknown dock.
 */
data class DockPoseMqttModel(val pose: Pose) : MqttModel(ModelType.DOCK_POSE) {

	companion object factory {

		fun parse(json: JSONObject): DockPoseMqttModel = DockPoseMqttModel(
			Pose(
				json.optDouble("x", 88888.0).toFloat(),
				json.optDouble("y", 88888.0).toFloat(),
				json.optDouble("z", 0.0).toFloat(),
				json.optDouble("yaw", 0.0).toFloat(),
				json.optDouble("roll", 0.0).toFloat(),
				json.optDouble("pitch", 0.0).toFloat()
			)
		)

	}

}
