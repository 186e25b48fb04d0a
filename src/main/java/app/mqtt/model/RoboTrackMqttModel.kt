package app.mqtt.model

import app.map2.PointF
import org.json.JSONObject

/**
 * Track report (19): `{"id":sweepId,"start":dataStart,"track":[[x,y],…]}`, the points from index
 * dataStart on (command 53 asks from that index) of the sweep numbered sweepId.
 */
data class RoboTrackMqttModel(

	val dataStart: Int,

	val trackPoints: List<PointF>,

	val sweepId: Int

) : MqttModel(ModelType.ROBOTRACK) {

	companion object factory {

		/**
		 * Returns null when a key is missing or a point is malformed.
		 */
		fun parse(json: JSONObject): RoboTrackMqttModel? = try {
			val array = json.getJSONArray("track")
			val points = ArrayList<PointF>()
			for (i in 0 until array.length()) {
				val point = array.getJSONArray(i)
				points.add(PointF(point.getDouble(0).toFloat(), point.getDouble(1).toFloat()))
			}
			RoboTrackMqttModel(json.getInt("start"), points, json.getInt("id"))
		} catch (e: Exception) {
			null
		}

	}

}
