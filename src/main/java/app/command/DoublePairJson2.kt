package app.command

import org.json.JSONObject

// Builds {"a": x, "d": y} JSON.
class DoublePairJson2(private val x: Double, private val y: Double) : () -> JSONObject {
    override fun invoke(): JSONObject {
        val json = JSONObject()
        // put throws JSONException if x or y is NaN or infinite.
        json.put("a", x)
        json.put("d", y)
        return json
    }
}
