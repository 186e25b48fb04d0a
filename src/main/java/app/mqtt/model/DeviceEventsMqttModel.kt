package app.mqtt.model

import org.json.JSONObject

/**
 * Device events (67): `{"events":[event, …]}`, each event in the SYSTEM_EVENT (50) form. Events
 * without "device_id" get the subscribed device's id.
 */
data class DeviceEventsMqttModel(val events: List<NotificationSystemEventMqttModel>) : MqttModel(ModelType.DEVICE_EVENTS) {

	companion object factory {

		/**
		 * Events that don't parse are left out; null when "events" is missing.
		 */
		fun parse(deviceId: String, json: JSONObject): DeviceEventsMqttModel? {
			val array = json.optJSONArray("events") ?: return null
			val events = ArrayList<NotificationSystemEventMqttModel>()
			for (i in 0 until array.length()) {
				val item = array.optJSONObject(i) ?: continue
				val event = NotificationSystemEventMqttModel.parse(item) ?: continue
				if (event.deviceId == null) {
					event.deviceId = deviceId
				}
				events.add(event)
			}
			return DeviceEventsMqttModel(events)
		}

	}

}
