/*
 * Turns an incoming dyeing-map MQTT JSON message into a model whose filled fields depend on the
 * command. parse reads id and command, resolves the command through DyeingMapCommand.fromValue,
 * then picks a branch that reads only that command's data block: a status flag, a Base64
 * run-length encoded map, door line segments or sweep area counts. Fields a branch does not fill
 * stay null, so consumers must check the command before reading them. Malformed input, such as a
 * missing key, a bad UUID or a failed decode, makes parse return null instead of throwing.
 */
package app.mqtt.model

import android.util.Base64
import app.map2.Line
import app.map2.MapSnapshot
import app.map2.PointF
import app.map2.RleDecoder
import app.map2.Size
import java.util.Date
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class DyeingMapMqttModel(
    private val id: UUID,
    val command: DyeingMapCommand,
    val status: Boolean? = null,
    val map: MapSnapshot? = null,
    val smartDoors: List<Line>? = null,
    val smartSweeping: ArrayList<SmartSweepModel>? = null
) : MqttModel(ModelType.DYEING_MAP) {

    companion object {
        fun parse(json: JSONObject): DyeingMapMqttModel? {
            val idString = json.optString("id")
            val commandString = json.optString("command")
            // optString does not throw for a missing key, so these two checks turn an absent id or
            // command into a null result before any further parsing.
            if (idString.isEmpty()) return null
            if (commandString.isEmpty()) return null
            return try {
                val uuid = UUID.fromString(idString)
                // An unknown command text ends parsing here, because the return inside try exits
                // parse directly with null.
                val command = DyeingMapCommand.fromValue(commandString) ?: return null
                when (command) {
                    // These three commands carry only a boolean status under data. A missing data
                    // object or status key throws, and the catch turns that into null.
                    DyeingMapCommand.ENABLE_DYEING_MAP, DyeingMapCommand.DISABLE_DYEING_MAP, DyeingMapCommand.QUERY_DYEING_MAP_STATE -> {
                        val status = json.getJSONObject("data").getBoolean("status")
                        DyeingMapMqttModel(uuid, command, status = status)
                    }

                    DyeingMapCommand.REQUIRE_DYEING_MAP_DATA -> {
                        val json1 = json.getJSONObject("data")
                        // real_x and real_y become the map origin. The single resolution value is
                        // used for both axes of the pixel ratio, so a resolution of 0.05 gives
                        // PointF(0.05, 0.05).
                        val origin = PointF(json1.getDouble("real_x").toFloat(), json1.getDouble("real_y").toFloat())
                        val dimension =
                            Size(json1.getInt("dimension_x"), json1.getInt("dimension_y"))
                        val resolution: Float = json1.getDouble("resolution").toFloat()
                        val pixelRatio = PointF(resolution, resolution)
                        // The map bytes arrive Base64 encoded and run-length compressed. A null
                        // decode result is forced to throw by !!, so the whole message parses to
                        // null.
                        val rawMap = Base64.decode(json1.getString("map_data"), Base64.DEFAULT)
                        val data = RleDecoder.decode(rawMap)!!
                        val map =
                            MapSnapshot(origin, dimension, pixelRatio, Date().time, data)
                        DyeingMapMqttModel(uuid, command, map = map)
                    }

                    DyeingMapCommand.QUERY_SMART_DOORS -> {
                        // Each door is an array of two [x, y] pairs, so [[1.0, 2.0], [3.5, 2.0]]
                        // becomes a Line from (1.0, 2.0) to (3.5, 2.0). A missing smart_doors
                        // array gives an empty list, but data itself is still required.
                        val array = json.getJSONObject("data").optJSONArray("smart_doors")
                        val smartDoors = arrayListOf<Line>()
                        var index = 0
                        while (array != null && index < array.length()) {
                            val temp = array.getJSONArray(index)

                            val item1 = temp.getJSONArray(0)
                            val item2: JSONArray = temp.getJSONArray(1)

                            smartDoors.add(
                                Line(
                                    startPoint = PointF(
                                        item1.getDouble(0).toFloat(),
                                        item1.getDouble(1).toFloat()
                                    ),
                                    endPoint = PointF(
                                        item2.getDouble(0).toFloat(),
                                        item2.getDouble(1).toFloat()
                                    )
                                )
                            )
                            index++
                        }
                        DyeingMapMqttModel(uuid, command, smartDoors = smartDoors)
                    }

                    DyeingMapCommand.GET_SMART_SWEEP_INFO -> {
                        // Each sweep area object needs integer id and number keys. A missing
                        // sweep_areas array yields an empty list, while one malformed entry fails
                        // the whole parse.
                        val array = json.getJSONObject("data").optJSONArray("sweep_areas")
                        val areas = arrayListOf<SmartSweepModel>()
                        var index = 0
                        while (array != null && index < array.length()) {
                            val item = array.getJSONObject(index)
                            val area = SmartSweepModel(item.getInt("id"), item.getInt("number"))
                            areas.add(area)
                            ++index
                        }
                        DyeingMapMqttModel(uuid, command, smartSweeping = areas)
                    }

                    else -> DyeingMapMqttModel(uuid, command)
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Equality compares every field, including the private id, so two messages with identical
     * content but different ids are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DyeingMapMqttModel) return false

        if (id != other.id) return false
        if (command != other.command) return false
        if (status != other.status) return false
        if (map != other.map) return false
        if (smartDoors != other.smartDoors) return false
        if (smartSweeping != other.smartSweeping) return false

        return true
    }

    /**
     * The hash combines the same six fields as equals with a 31 multiplier and counts null fields
     * as 0, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + command.hashCode()
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (map?.hashCode() ?: 0)
        result = 31 * result + (smartDoors?.hashCode() ?: 0)
        result = 31 * result + (smartSweeping?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DyeingMapMqttModel(id=$id, command=$command, status=$status, map=$map, smartDoors=$smartDoors, smartSweeping=$smartSweeping)"
    }
}
