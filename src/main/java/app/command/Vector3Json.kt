package app.command

import app.map2.Location
import org.json.JSONObject

// Builds {"x": x, "y": y, "z": z} JSON.
class Vector3Json(private val location: Location) : () -> Any {
    override fun invoke(): Any {
        val json = JSONObject()
        // The coordinates are read from location at invoke time.
        json.put("x", location.x)
        json.put("y", location.y)
        json.put("z", location.z)
        return json
    }
}
