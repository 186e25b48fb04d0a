package app.command

import app.map2.PointF
import app.mqtt.model.DrawingSweepAddMode
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

// Serializes a single sweep-record as JSON:
// {
//   "uuid": <key, lowercase>,
//   "timestamp": <dateTime>,
//   "count": <sweepRecordIndex>,
//   "index": <index>,
//   "add_mode": <addMode code>,
//   "size": <size>,
//   "track": <points as string>
// }
class SweepRecordJson(
    private val points: List<List<PointF>>,
    private val key: UUID,
    private val dateTime: String,
    private val sweepRecordIndex: Int,
    private val index: Int,
    private val addMode: DrawingSweepAddMode,
    private val size: Int
) : () -> Any {
    override fun invoke(): Any {
        // Each point becomes "[x,y]" rounded to two decimals, so 1.234 becomes 1.23; Locale.US keeps
        // the decimal point in every locale.
        val nested = points.map { inner ->
            val coords = inner.map { p ->
                "[" + "%.2f".format(Locale.US, p.x) + "," + "%.2f".format(Locale.US, p.y) + "]"
            }
            "[" + coords.joinToString(",") + "]"
        }
        // For one track with point (1, 2.5) this gives "[[[1.00,2.50]]]". Empty points gives "[]".
        val flattened = "[" + nested.joinToString(",") + "]"

        return JSONObject().apply {
            put("uuid", key.toString().lowercase())
            put("timestamp", dateTime)
            put("count", sweepRecordIndex)
            put("index", index)
            put("add_mode", addMode.code)
            put("size", size)
            // The track goes in as a string, not as a nested JSON array.
            put("track", flattened)
        }
    }
}
