package app.mqtt.model

import app.map2.PointF
import org.json.JSONArray
import org.json.JSONObject

/**
 * Drawing-track report (30), the shape of command 70:
 * `{"add_mode":n,"size":totalPoints,"index":nextIndex,"track":[[[x,y],…],…]}`; "track" may also
 * come as that array written into a string.
 */
data class DrawingSweepTrackMqttModel(

	val addMode: DrawingSweepAddMode,

	val tracks: List<List<PointF>>,

	val totalPoints: Int,

	val nextIndex: Int

) : MqttModel(ModelType.DRAWING_SWEEP_TRACK) {

	companion object factory {

		/**
		 * Returns null for an unknown add mode or a malformed track.
		 */
		fun parse(json: JSONObject): DrawingSweepTrackMqttModel? = try {
			val addMode = DrawingSweepAddMode.fromCode(json.getInt("add_mode"))
			if (addMode == null) {
				null
			} else {
				val raw = json.get("track")
				val array = raw as? JSONArray ?: JSONArray(raw.toString())
				val tracks = ArrayList<List<PointF>>()
				for (i in 0 until array.length()) {
					val line = array.getJSONArray(i)
					val points = ArrayList<PointF>()
					for (j in 0 until line.length()) {
						val point = line.getJSONArray(j)
						points.add(PointF(point.getDouble(0).toFloat(), point.getDouble(1).toFloat()))
					}
					tracks.add(points)
				}
				DrawingSweepTrackMqttModel(
					addMode,
					tracks,
					json.optInt("size", tracks.sumOf { it.size }),
					json.optInt("index", 0)
				)
			}
		} catch (e: Exception) {
			null
		}

	}

}
