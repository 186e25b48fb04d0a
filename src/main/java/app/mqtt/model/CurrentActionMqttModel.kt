/*
 * Holds one action report: a name, a status code, and path points and milestones stored as
 * two-float arrays. parse builds it from a JSON object, and equals and hashCode compare the nested
 * arrays by content, so reports with the same coordinates match even when the arrays are distinct
 * objects.
 */
package app.mqtt.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CurrentActionMqttModel(
    private val actionName: String,
    private val pathPoints: Array<FloatArray>,
    private val milestones: Array<FloatArray>,
    private val actionStatus: Int
) : MqttModel(ModelType.CURRENT_ACTION) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as CurrentActionMqttModel
        return if (actionName != that.actionName) false else if (!pathPoints.contentDeepEquals(
                that.pathPoints
            )
        ) false else if (!milestones.contentDeepEquals(that.milestones)) false else if (actionStatus != that.actionStatus) false else true
    }

    override fun hashCode(): Int {
        var result = actionName.hashCode()
        result = 31 * result + pathPoints.contentDeepHashCode()
        result = 31 * result + milestones.contentDeepHashCode()
        result = 31 * result + actionStatus
        return result
    }

    override fun toString(): String {
        return "CurrentActionMqttModel(actionName=$actionName, pathPoints=${pathPoints.contentToString()}, milestones=${milestones.contentToString()}, actionStatus=$actionStatus)"
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(param: JSONObject): CurrentActionMqttModel? {
            // A name that is not a string, or a status not stored as an Int, makes parse return
            // null; a missing key instead throws JSONException from get.
            val actionName = param.get("an") as? String ?: return null
            val actionStatus = param.get("st") as? Int ?: return null

            val ptJSONArray = param.getJSONArray("pt")
            // Slots start as (0, 0), so an entry whose length is not 2 keeps that pair instead of
            // being dropped: [[1.5,2],[3]] gives [[1.5,2],[0,0]].
            var array = Array(ptJSONArray.length()) { FloatArray(2) }

            var i = 0
            while (i < ptJSONArray.length()) {
                // Any entry that is not a JSON array makes this cast throw.
                val pJSON = ptJSONArray.get(i) as JSONArray

                if (pJSON.length() == 2) {
                    array[i] = floatArrayOf(
                        pJSON.getDouble(0).toFloat(),
                        pJSON.getDouble(1).toFloat()
                    )
                }
                i++
            }

            val msJSONArray = param.getJSONArray("ms")
            // Milestones follow the same rules as path points, including the zero default for
            // entries of the wrong length.
            val floatArrays = Array(msJSONArray.length()) { FloatArray(2) }
            val pathPoints = array
            var i1 = 0
            while (i1 < msJSONArray.length()) {
                val pJSON = msJSONArray.get(i1) as JSONArray

                if (pJSON.length() == 2) {
                    floatArrays[i1] = floatArrayOf(
                        pJSON.getDouble(0).toFloat(),
                        pJSON.getDouble(1).toFloat()
                    )
                }
                i1++
            }

            return CurrentActionMqttModel(actionName, pathPoints, floatArrays, actionStatus)
        }
    }
}
