/*
 * Each invoke returns a new single-key JSONObject holding the Float fixed at construction, with no
 * range check.
 */
package app.command

import org.json.JSONObject

// Produces JSON: {"celldecom_distance": <number>}
class CellDecomDistanceJson(private val cellDecomDistance: Float) : () -> Any {
    override fun invoke(): Any {
        val json = JSONObject()
        json.put("celldecom_distance", cellDecomDistance)
        return json
    }
}
