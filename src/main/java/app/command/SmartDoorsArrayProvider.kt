/*
 * Converts door lines into a bare JSON array with one entry per line, keeping list order; an empty
 * list yields an empty array.
 */
package app.command

import app.map2.Line
import org.json.JSONArray

class SmartDoorsArrayProvider(val lines: List<Line>) : () -> Any {
    override fun invoke(): Any {
        val jsonArray = JSONArray()
        lines.forEach {
            // Each entry is a pair of points: a line from (1,2) to (3,4) becomes [[1,2],[3,4]].
            val triple = JSONArray().apply {
                put(JSONArray().apply {
                    put(it.startX)
                    put(it.startY)
                })
                put(JSONArray().apply {
                    put(it.endX)
                    put(it.endY)
                })
            }
            jsonArray.put(triple)
        }
        return jsonArray
    }
}
