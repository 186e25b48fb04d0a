/*
 * Decodes a map message from JSON, Base64 and then run-length encoding into grid bytes, then turns
 * them into a MapSnapshot.
 */
package app.mqtt.model

import android.util.Base64
import app.map2.MapSnapshot
import app.map2.PointF
import app.map2.RleDecoder
import app.map2.Size
import java.util.Date
import org.json.JSONObject

internal class MapPayload(

	private val realX: Float,

	private val realY: Float,

	private val dimensionX: Int,

	private val dimensionY: Int,

	private val resolution: Float,

	private val mapData: ByteArray

) {

	/**
	 * Uses one resolution for both axes, and stamps the snapshot with the time of this call rather
	 * than the time the message arrived.
	 */
	fun toGridMap(): MapSnapshot {
		return MapSnapshot(
			PointF(realX, realY),
			Size(dimensionX, dimensionY),
			PointF(resolution, resolution),
			Date().time,
			mapData)
	}

	companion object Factory {

		/**
		 * Missing numeric keys throw JSONException; JSON doubles are narrowed to Float.
		 */
		fun fromJson(json: JSONObject): MapPayload? {
			val realX = json.getDouble("real_x")
			val realY = json.getDouble("real_y")
			val dimensionX = json.getInt("dimension_x")
			val dimensionY = json.getInt("dimension_y")
			val resolution = json.getDouble("resolution")

			val mapData = json.getString("map_data") ?: return null
			// Android's Base64.decode throws IllegalArgumentException on malformed input.
			val compressedMap = Base64.decode(mapData, Base64.DEFAULT)

			// A failed run-length decode returns null instead of producing a map.
			val uncompressedMap = RleDecoder.decode(compressedMap)?: return null

			return MapPayload(
				realX.toFloat(),
				realY.toFloat(),
				dimensionX,
				dimensionY,
				resolution.toFloat(),
				uncompressedMap
			)
		}

	}
}
