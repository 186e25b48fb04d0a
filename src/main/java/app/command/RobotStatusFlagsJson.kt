/*
 * Turns Boolean flags fixed at construction into one new JSONObject on each invoke, one key per
 * flag. Each key is the snake_case form of its parameter, so cAct maps to c_act and mopSensorMount
 * to mop_sensor_mount.
 */
package app.command

import org.json.JSONObject

// Builds the 14-flag payload.
class RobotStatusFlagsJson(
    private val pose: Boolean,
    private val cAct: Boolean,
    private val bPer: Boolean,
    private val bChr: Boolean,
    private val dc: Boolean,
    private val bTmp: Boolean,
    private val eMap: Boolean,
    private val sMap: Boolean,
    private val vWall: Boolean,
    private val runTime: Boolean,
    private val sweepArea: Boolean,
    private val dPose: Boolean,
    private val sweepingRegion: Boolean,
    private val mopSensorMount: Boolean
) : () -> Any {
    /**
     * A false flag is still written as false and never omitted, so all fourteen keys appear in
     * every payload.
     */
    override fun invoke(): Any {
        val json = JSONObject()
        json.put("pose", pose)
        json.put("c_act", cAct)
        json.put("b_per", bPer)
        json.put("b_chr", bChr)
        json.put("dc", dc)
        json.put("b_tmp", bTmp)
        json.put("e_map", eMap)
        json.put("s_map", sMap)
        json.put("v_wall", vWall)
        json.put("run_time", runTime)
        json.put("sweep_area", sweepArea)
        json.put("d_pose", dPose)
        json.put("sweeping_region", sweepingRegion)
        json.put("mop_sensor_mount", mopSensorMount)
        return json
    }
}
