/*
 * Links the app to one robot over MQTT. Each public command method becomes a JSON message of the
 * form {"f": command code, "p": optional payload}, published on the device's robot topic. Messages
 * that arrive are decoded by their "f" code into typed models and handed to the Binding through
 * attach. subscribeDevice must run first: it sets the topics and the SUBSCRIBING state, and only a
 * successful onResult moves the state to SUBSCRIBED, which sendCommand needs before it publishes
 * anything. The client and the Binding are held weakly, so once either is collected, sends and
 * dispatches do nothing.
 */
package app.command

import android.annotation.SuppressLint
import app.map2.Line
import app.map2.Location
import app.map2.PointF
import app.map2.Pose
import app.mqtt.model.BatteryIsChargingMqttModel
import app.mqtt.model.BatteryPercentageMqttModel
import app.mqtt.model.BoardTemperatureMqttModel
import app.mqtt.model.ChildSafetyLockMqttModel
import app.mqtt.model.Command
import app.mqtt.model.CurrentActionMqttModel
import app.mqtt.model.DcIsConnectedMqttModel
import app.mqtt.model.DeviceEventsMqttModel
import app.mqtt.model.DockPoseMqttModel
import app.mqtt.model.DrawingSweepAddMode
import app.mqtt.model.DrawingSweepTrackMqttModel
import app.mqtt.model.DyeingMapMqttModel
import app.mqtt.model.EntireExploreMapMqttModel
import app.mqtt.model.EntireSweepMapMqttModel
import app.mqtt.model.ExploreMapMqttModel
import app.mqtt.model.FanSpeed
import app.mqtt.model.FirmwareInfoMqttModel
import app.mqtt.model.FirmwareProcessMqttModel
import app.mqtt.model.FirmwareUpgradeSuccessMqttModel
import app.mqtt.model.GoogleHomeServiceMqttModel
import app.mqtt.model.HelloMqttModel
import app.mqtt.model.MapPayload
import app.mqtt.model.ModelType
import app.mqtt.model.MopModeMqttModel
import app.mqtt.model.NetworkInfoMqttModel
import app.mqtt.model.NotificationSystemEventMqttModel
import app.mqtt.model.PoseMqttModel
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.SensorDataMqttModel
import app.mqtt.model.SensorsStatusMqttModel
import app.mqtt.model.SetMapResponseMqttModel
import app.mqtt.model.SilenceModeMqttModel
import app.mqtt.model.SmartAreaCommand
import app.mqtt.model.SmartAreaData
import app.mqtt.model.SmartAreaMqttModel
import app.mqtt.model.SmartPressurizationMqttModel
import app.mqtt.model.SmartSweepModel
import app.mqtt.model.SweepAreaMqttModel
import app.mqtt.model.SweepDirection
import app.mqtt.model.SweepDirectionMqttModel
import app.mqtt.model.SweepFanMode
import app.mqtt.model.SweepFanModeMqttModel
import app.mqtt.model.SweepMapMqttModel
import app.mqtt.model.SweepMopModeMqttModel
import app.mqtt.model.SweepPartitionSizeMqttModel
import app.mqtt.model.SweepRegionsMqttModel
import app.mqtt.model.SweepTimeMqttModel
import app.mqtt.model.SweepingRegionsMqttModel
import app.mqtt.model.VirtualWallsMqttModel
import app.mqtt.model.VoiceIdMqttModel
import app.mqtt.model.VoiceUpgradeProcessMqttModel
import app.mqtt.model.VoiceUpgradeSuccessMqttModel
import app.mqtt.model.VoiceVolumeMqttModel
import app.mqtt.model.WaterBoxMqttModel
import app.mqtt.model.RoboTrackMqttModel
import com.dorrinia.android.common_models.moshi.FirmwareMoshi
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttMessage
import java.lang.ref.WeakReference
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own SubscriptionListener: it passes itself to subscribe and publish, so the client's
 * results come back through onResult, onDelivery and onMessage.
 */
class MqttRobotController(
    mqttSession: WeakReference<MqttClient>,
    callback: WeakReference<Binding>
) :
    SubscriptionListener {
    /**
     * Held weakly so the controller does not keep the client alive; every use goes through get()
     * and is skipped when the client is gone.
     */
    private val sessionRef: WeakReference<MqttClient> = mqttSession
    /**
     * Weak as well, so a destroyed Binding is not retained; all bind and attach calls become
     * no-ops once it is collected.
     */
    private val callbackRef: WeakReference<Binding> = callback
    /**
     * Moves from NOT_SUBSCRIBED to SUBSCRIBING in subscribeDevice, and to SUBSCRIBED or back to
     * NOT_SUBSCRIBED in onResult; unsubscribe resets it directly.
     */
    private var subscriptionState = SubscriptionState.NOT_SUBSCRIBED
    /**
     * Outgoing commands go to this topic; it stays null until subscribeDevice runs, and while it
     * is null sendCommand drops every command.
     */
    private var robotTopic: String? = null
    /**
     * Topic that is subscribed to and later unsubscribed from; it is kept after unsubscribe, so a
     * later subscribeDevice simply overwrites it.
     */
    private var appTopic: String? = null
    /**
     * Stored by subscribeDevice; dispatchDeviceEvents ignores device events until it is set.
     */
    private var deviceId: String? = null

    fun startAutoExploring() {
        sendCommand(Command.START_AUTO_EXPLORING)
    }

    fun startSweepRegion(regions: Array<RegionMqttModel>) {
        // The payload object is passed as a function and is evaluated only when sendCommand
        // actually publishes.
        sendCommand(Command.START_SWEEP_REGION, SweepAreaArrayJson(regions))
    }

    fun setDyeingRegions(regions: ArrayList<SmartSweepModel>) {
        // DYEING_MAP carries several different requests (regions, toggle, data, clear, reset,
        // update, query); only the payload object tells them apart, since the command code is the
        // same for all of them.
        sendCommand(Command.DYEING_MAP, StartSmartSweepCommand(regions))
    }

    fun setKidMode(value: Boolean) {
        sendCommand(Command.SET_KID_MODE, BooleanProvider(value))
    }

    fun requestKidMode() {
        sendCommand(Command.GET_KID_MODE)
    }

    fun setMopMode(value: FanSpeed) {
        sendCommand(Command.SET_MOP_MODE, SetMopModeCommand(value))
    }

    fun requestMopMode() {
        sendCommand(Command.SET_MOP_MODE, GetCommand)
    }

    fun stop() {
        // stop and stopAlt send the same STOP code and differ only in the payload provider.
        sendCommand(Command.STOP, OneProvider)
    }

    fun stopAlt() {
        sendCommand(Command.STOP, TwoProvider)
    }

    fun updateFirmware(firmware: FirmwareMoshi) {
        sendCommand(Command.UPDATE_FIRMWARE, FirmwareInfoRequest(firmware))
    }

    fun findMe() {
        sendCommand(Command.FIND_ME)
    }

    @SuppressLint("DefaultLocale")
    fun startDrawingSweep(
        sweepId: UUID,
        timestamp: String,
        drawingWidth: Int,
        drawingHeight: Int,
        addMode: DrawingSweepAddMode,
        drawingSweepPassCount: Int,
        tracks: List<List<PointF>>
    ) {
        sendCommand(
            Command.START_DRAWING_SWEEP,
            SweepRecordJson(
                tracks,
                sweepId,
                timestamp,
                drawingWidth,
                drawingHeight,
                addMode,
                drawingSweepPassCount
            )
        )
    }

    fun requestSweepDrawing(value: Int) {
        sendCommand(Command.GET_SWEEP_DRAWING, IntProvider(value))
    }

    fun moveBackward(x: Double?, y: Double?) {
        // Both coordinates must be present for a payload; with either one null, BACKWARD is sent
        // with no "p" key at all.
        val hasPayload = !(x == null || y == null)
        val payload: DoublePairJson? = if (hasPayload) {
            // Smart casts make x and y non-null here, because hasPayload was computed from their
            // null checks.
            DoublePairJson(x, y)
        } else {
            null
        }
        sendCommand(Command.BACKWARD, payload)
    }

    fun setDyeingMap(s: Boolean) {
        sendCommand(Command.DYEING_MAP, DyeingMapToggleRequest(s))
    }

    fun sweepSpot(spot: Location) {
        sendCommand(Command.SWEEP_SPOT, Vector3Json(spot))
    }

    fun setSweepDirection(direction: SweepDirection) {
        sendCommand(Command.SET_SWEEP_DIRECTION, SweepDirectionValueSupplier(direction))
    }

    fun setVoiceVolume(volume: Int) {
        sendCommand(Command.VOICE_VOLUME, SoundVolumeJson(volume))
    }

    fun startEdgeSweeping() {
        sendCommand(Command.START_EDGE_SWEEPING)
    }

    fun syncScheduleTask() {
        sendCommand(Command.SYNC_SCHEDULE_TASK)
    }

    fun requestSweepPartitionSize() {
        sendCommand(Command.SWEEP_PARTITION_SIZE)
    }

    fun setSweepPartitionSize(size: Float) {
        sendCommand(Command.SWEEP_PARTITION_SIZE, CellDecomDistanceJson(size))
    }

    fun requestDyeingMapStop() {
        sendCommand(Command.DYEING_MAP, QuerySmartDoorsCommand)
    }

    fun setDoNotDisturb(
        doNotDisturb: Boolean,
        startTime: String,
        endTime: String
    ) {
        sendCommand(
            Command.SET_DO_NOT_DISTURB,
            SmartSweepRangeRequest(doNotDisturb, startTime, endTime)
        )
    }

    /**
     * Each flag is packed into RobotStatusFlagsJson, which selects which status streams the robot
     * should push for START_MQTT_UPDATE.
     */
    fun startMqttUpdate(
        pose: Boolean,
        currentAction: Boolean,
        batteryPercentage: Boolean,
        batteryIsCharging: Boolean,
        dcIsConnected: Boolean,
        boardTemperature: Boolean,
        sweepTime: Boolean,
        sweepArea: Boolean,
        firmwareProcess: Boolean,
        firmwareInfo: Boolean,
        robotStatus: Boolean,
        sweepFanMode: Boolean,
        sweepMopMode: Boolean,
        sweepDirection: Boolean
    ) {
        sendCommand(
            Command.START_MQTT_UPDATE, RobotStatusFlagsJson(
                pose,
                currentAction,
                batteryPercentage,
                batteryIsCharging,
                dcIsConnected,
                boardTemperature,
                sweepTime,
                sweepArea,
                firmwareProcess,
                firmwareInfo,
                robotStatus,
                sweepFanMode,
                sweepMopMode,
                sweepDirection
            )
        )
    }

    /**
     * A fresh random UUID is generated for every call, so two identical PUT requests still carry
     * different ids.
     */
    fun putSmartAreaMode(data: List<SmartAreaData>) {
        sendCommand(
            Command.SET_SMART_AREA_MODE, SmartAreaValueSupplier(
                SmartAreaMqttModel(
                    UUID.randomUUID().toString(),
                    SmartAreaCommand.PUT,
                    data
                )
            )
        )
    }

    fun requestSmartAreaModeOff() {
        sendCommand(Command.SET_SMART_AREA_MODE, GetVerbCommand)
    }

    fun setDyeingMapData(data: List<Line>) {
        sendCommand(Command.DYEING_MAP, UpdateSmartDoorsRequest(data))
    }

    fun setSmartPressurization(data: SmartPressurizationMqttModel) {
        sendCommand(Command.GET_SMART_PRESSURIZATION, BooleanValueJson(data))
    }

    fun updateVirtualWall(walls: List<Line>) {
        sendCommand(Command.UPDATE_VIRTUAL_WALL, SmartDoorsArrayProvider(walls))
    }

    fun setDyeingMapClear() {
        sendCommand(Command.DYEING_MAP, QueryDyeingMapStateRequest)
    }

    /**
     * Same message as setSmartPressurization; it only forwards to it.
     */
    fun setSmartPressurizationAlt(data: SmartPressurizationMqttModel) {
        setSmartPressurization(data)
    }

    fun requestDyeingMap() {
        sendCommand(Command.DYEING_MAP, SmartSweepInfoRequest)
    }

    fun requestDyeingMapUpdate() {
        sendCommand(Command.DYEING_MAP, CalcDyeingMapCommand)
    }

    fun updateSweepRegion(regions: Array<RegionMqttModel>) {
        sendCommand(Command.UPDATE_SWEEP_REGION, IdArrayProvider(regions))
    }

    fun sayHello() {
        sendCommand(Command.HELLO)
    }

    fun deleteSweepRegion(regions: Array<RegionMqttModel>) {
        sendCommand(Command.DELETE_SWEEP_REGION, IntArrayBuilder(regions))
    }

    fun setDeviceVoice(voiceId: String) {
        sendCommand(Command.SET_DEVICE_VOICE, VoiceIdRequest(voiceId))
    }

    fun clearMap() {
        sendCommand(Command.CLEAR_MAP, OneSupplier)
    }

    fun turnRight(x: Double?, y: Double?, isEnabled: Boolean) {
        // Unlike moveForward and moveBackward, a false isEnabled also suppresses the coordinates.
        // For example, (1.0, 2.0, false) sends TURN_RIGHT without "p".
        val noPayload = x == null || y == null || !isEnabled
        val payload: DoublePairJson? =
            if (!noPayload) {
                DoublePairJson(x, y)
            } else {
                null
            }
        sendCommand(Command.TURN_RIGHT, payload)
    }

    fun turnLeft(x: Double?, y: Double?, isEnabled: Boolean) {
        val noPayload = x == null || y == null || !isEnabled
        val payload: DoublePairJson? =
            if (!noPayload) {
                DoublePairJson(x, y)
            } else {
                null
            }
        sendCommand(Command.TURN_LEFT, payload)
    }

    /**
     * With the defaults, setEntireMap() sends MapFlagsJson(true, false).
     */
    fun setEntireMap(left: Boolean = true, entireSweep: Boolean = false) {
        sendCommand(Command.ENTIRE_MAP, MapFlagsJson(left, entireSweep))
    }

    fun moveForward(x: Double?, y: Double?) {
        val noPayload = x == null || y == null
        val payload: DoublePairJson? =
            if (!noPayload) {
                DoublePairJson(x, y)
            } else {
                null
            }
        sendCommand(Command.FORWARD, payload)
    }

    fun requestRoboTrack(value: Int) {
        sendCommand(Command.ROBO_TRACK, IntConstant(value))
    }

    fun operateGoogleHomeAlt() {
        sendCommand(Command.OPERATE_GOOGLE_HOME, SyncGoogleHomeCommand)
    }

    fun requestSweepRegion() {
        sendCommand(Command.GET_SWEEP_REGION)
    }

    fun requestNetworkInfo() {
        sendCommand(Command.NETWORK_INFO)
    }

    fun goHome() {
        sendCommand(Command.GO_HOME)
    }

    fun createSweepRegion(regions: Array<RegionMqttModel>) {
        sendCommand(Command.CREATE_SWEEP_REGION, SweepAreaIdArrayJson(regions))
    }

    fun requestVoiceProcess() {
        sendCommand(Command.VOICE_PROCESS)
    }

    fun setTimezone(timezone: String) {
        sendCommand(Command.SET_TIMEZONE, TimeZoneJson(timezone))
    }

    fun setDyeingMapReset() {
        sendCommand(Command.DYEING_MAP, RequireDyeingMapDataCommand)
    }

    fun requestVoiceId() {
        sendCommand(Command.GET_VOICE_ID)
    }

    fun requestVoiceUpgradeSuccess() {
        sendCommand(Command.VOICE_UPGRADE_SUCCESS)
    }

    fun requestDoNotDisturb() {
        sendCommand(Command.GET_DO_NOT_DISTURB)
    }

    fun requestFirmwareUpgradeSuccess() {
        sendCommand(Command.FIRMWARE_UPGRADE_SUCCESS)
    }

    fun isSubscribed(): Boolean {
        // Only SUBSCRIBED counts; SUBSCRIBING still returns false, so commands issued before
        // onResult(true) are dropped.
        return subscriptionState == SubscriptionState.SUBSCRIBED
    }

    /**
     * Does not call bind, so the Binding is not told about this change.
     */
    fun unsubscribe() {
        // The state is reset before the unsubscribe request, so sendCommand stops publishing at
        // once, whether or not the client is still reachable.
        subscriptionState = SubscriptionState.NOT_SUBSCRIBED
        appTopic?.let { pTopic -> sessionRef.get()?.unsubscribe(pTopic) }
    }

    fun setSweepFanMode(mode: SweepFanMode) {
        sendCommand(Command.SET_SWEEP_FAN_MODE, FanModeValueSupplier(mode))
    }

    fun requestFirmwareProcess() {
        sendCommand(Command.FIRMWARE_PROCESS)
    }

    fun requestVoiceVolume() {
        sendCommand(Command.VOICE_VOLUME)
    }

    fun requestSweepFanMode() {
        sendCommand(Command.GET_SWEEP_FAN_MODE)
    }

    fun requestSweepTime() {
        sendCommand(Command.SWEEP_TIME)
    }

    fun requestSweepArea() {
        sendCommand(Command.SWEEP_AREA)
    }

    fun requestFirmwareInfo() {
        sendCommand(Command.FIRMWARE_INFO)
    }

    fun sweep() {
        sendCommand(Command.SWEEP)
    }

    fun setMap(mapId: String) {
        sendCommand(Command.SET_MAP, MapIdRequest(mapId))
    }

    fun operateGoogleHome() {
        sendCommand(Command.OPERATE_GOOGLE_HOME, DisableGoogleHomeCommand)
    }

    fun requestSweepingRegion() {
        sendCommand(Command.GET_SWEEPING_REGION)
    }

    fun requestSweepDirection() {
        sendCommand(Command.GET_SWEEP_DIRECTION)
    }

    fun operateGoogleHomeOff() {
        sendCommand(Command.OPERATE_GOOGLE_HOME, EnableGoogleHomeCommand)
    }

    /**
     * Reports to the Binding only on a real state change. A repeated success while SUBSCRIBED, or
     * a repeated failure while NOT_SUBSCRIBED, returns silently. A failure while SUBSCRIBING or
     * SUBSCRIBED resets the state and calls bind(false).
     */
    override fun onResult(state: Boolean) {
        if (state)
            if (subscriptionState == SubscriptionState.SUBSCRIBED) {
                return
            } else {
                // The state is set before bind runs, so a Binding that sends commands from inside
                // bind already passes the isSubscribed check.
                subscriptionState = SubscriptionState.SUBSCRIBED
                callbackRef.get()?.bind(true, this)
            }
        else if (subscriptionState == SubscriptionState.NOT_SUBSCRIBED) {
            return
        } else {
            subscriptionState = SubscriptionState.NOT_SUBSCRIBED
            callbackRef.get()?.bind(false, this)
        }
    }

    override fun onDelivery(token: IMqttDeliveryToken) {
    }

    /**
     * Decodes one incoming message. The "f" code picks the model type and "p" carries its payload,
     * whose JSON kind (object, array, int, boolean, double) depends on the type.
     */
    override fun onMessage(message: MqttMessage) {
        try {
            // Text that is not a JSON object makes this constructor throw; the catch at the end
            // then drops the message.
            val data = JSONObject(message.toString())
            // Only a value that JSON parsing stores as an Int passes this cast. A string "f", or a
            // number too large for an Int, yields null and falls into the empty else branch, as do
            // codes that fromCode does not map.
            when ((data.get("f") as? Int)?.let { code ->
                ModelType.fromCode(
                    code
                )
            }) {
                ModelType.POSE -> {
                    dispatchPose(data.getJSONObject("p"))
                }

                ModelType.CURRENT_ACTION -> {
                    dispatchCurrentAction(data.getJSONObject("p"))
                }

                ModelType.BATTERY_PERCENTAGE -> {
                    // getInt, getBoolean and getDouble throw when "p" is missing or of the wrong
                    // kind; the exception is swallowed, so that message produces no callback.
                    dispatchBatteryPercentage(data.getInt("p"))
                }

                ModelType.BATTERY_IS_CHARGING -> {
                    dispatchBatteryCharging(data.getBoolean("p"))
                }

                ModelType.DC_IS_CONNECTED -> {
                    dispatchDcConnected(data.getBoolean("p"))
                }

                ModelType.BOARD_TEMPERATURE -> {
                    dispatchBoardTemperature(data.getDouble("p"))
                }

                ModelType.EXPLORE_MAP -> {
                    dispatchExploreMap(data.getJSONObject("p"))
                }

                ModelType.ENTIRE_EXPLORE_MAP -> {
                    // The whole explored map is routed to dispatchSweepingRegionAlt, which builds
                    // an EntireExploreMapMqttModel.
                    dispatchSweepingRegionAlt(data.getJSONObject("p"))
                }

                ModelType.SWEEP_MAP -> {
                    dispatchSweepMap(data.getJSONObject("p"))
                }

                ModelType.ENTIRE_SWEEP_MAP -> {
                    dispatchEntireSweepMap(data.getJSONObject("p"))
                }

                ModelType.VIRTUAL_WALLS -> {
                    // A missing or non-array "p" is treated as an empty wall list instead of being
                    // dropped.
                    dispatchVirtualWalls(data.optJSONArray("p") ?: JSONArray())
                }

                ModelType.SWEEP_TIME -> {
                    dispatchSweepTime(data.getDouble("p"))
                }

                ModelType.FIRMWARE_PROCESS -> {
                    dispatchFirmwareProcess(data.getJSONObject("p"))
                }

                ModelType.FIRMWARE_INFO -> {
                    dispatchFirmwareInfo(data.getJSONObject("p"))
                }

                ModelType.HELLO -> {
                    dispatchHello(data.getInt("p"))
                }

                ModelType.ROBOTRACK -> {
                    dispatchRobotTrack(data.getJSONObject("p"))
                }

                ModelType.SWEEP_AREA -> {
                    dispatchSweepArea(data.getDouble("p"))
                }

                ModelType.DOCK_POSE -> {
                    dispatchDockPose(data.getJSONObject("p"))
                }

                ModelType.ROBOT_STATUS -> {
                    // ROBOT_STATUS uses the same integer decoding as HELLO, so both produce
                    // whatever HelloMqttModel.fromState returns for that value.
                    dispatchHello(data.getInt("p"))
                }

                ModelType.FIRMWARE_UPGRADE_SUCCESS -> {
                    dispatchFirmwareUpgradeSuccess(data.getBoolean("p"))
                }

                ModelType.NETWORK_INFO -> {
                    dispatchNetworkInfo(data.getJSONObject("p"))
                }

                ModelType.SWEEP_FAN_MODE -> {
                    dispatchSweepFanMode(data.getInt("p"))
                }

                ModelType.CHILD_SAFETY_LOCK -> {
                    dispatchChildSafetyLock(data.getBoolean("p"))
                }

                ModelType.SILENCE_MODE -> {
                    dispatchSilenceMode(data.getJSONObject("p"))
                }

                ModelType.SWEEP_REGION -> {
                    dispatchSweepRegion(data.getJSONArray("p"))
                }

                ModelType.SWEEPING_REGION -> {
                    dispatchSweepingRegion(data.getJSONArray("p"))
                }

                ModelType.DRAWING_SWEEP_TRACK -> {
                    dispatchDrawingSweepTrack(data.getJSONObject("p"))
                }

                ModelType.SET_MAP_RESPONSE -> {
                    dispatchSetMapResponse(data.getJSONObject("p"))
                }

                ModelType.SWEEP_MOP_MODE -> {
                    dispatchSweepMopMode(data.getJSONObject("p"))
                }

                ModelType.SYSTEM_EVENT -> {
                    dispatchSystemEvent(data.getJSONObject("p"))
                }

                ModelType.SWEEP_DIRECTION -> {
                    dispatchSweepDirection(data.getInt("p"))
                }

                ModelType.VOICE_UPGRADE_PROCESS -> {
                    dispatchVoiceUpgradeProcess(data.getJSONObject("p"))
                }

                ModelType.VOICE_UPGRADE_SUCCESS -> {
                    dispatchVoiceUpgradeSuccess(data.getBoolean("p"))
                }

                ModelType.DEVICE_VOICE_ID -> {
                    dispatchDeviceVoiceId(data.getJSONObject("p"))
                }

                ModelType.SMART_PRESSURIZATION -> {
                    dispatchSmartPressurization(data.getJSONObject("p"))
                }

                ModelType.SENSORS_STATUS -> {
                    dispatchSensorsStatus(data.getJSONObject("p"))
                }

                ModelType.VOICE_VOLUME -> {
                    dispatchVoiceVolume(data.getJSONObject("p"))
                }

                ModelType.MOP_MODE -> {
                    dispatchMopMode(data.getJSONObject("p"))
                }

                ModelType.SWEEP_PARTITION_SIZE -> {
                    dispatchSweepPartitionSize(data.getJSONObject("p"))
                }

                ModelType.WATER_BOX_ON -> {
                    // A missing "p" counts as true here; a value that cannot be read as a boolean
                    // also falls back to true instead of throwing.
                    dispatchWaterBoxOn(data.optBoolean("p", true))
                }

                ModelType.DYEING_MAP -> {
                    dispatchDyeingMap(data.getJSONObject("p"))
                }

                ModelType.DEVICE_EVENTS -> {
                    dispatchDeviceEvents(data.getJSONObject("p"))
                }

                ModelType.SMART_AREA_MODE -> {
                    dispatchSmartAreaMode(data.getJSONObject("p"))
                }

                ModelType.GOOGLE_HOME_SERVICE -> {
                    dispatchGoogleHomeService(data.getJSONObject("p"))
                }

                else -> {}
            }
        } catch (_: Exception) {
        }
    }

    /**
     * optDouble yields NaN for a missing or non-numeric field, so a pose is dispatched only when
     * all six values are present. For example, a payload without "pitch" is ignored.
     */
    private fun dispatchPose(poseJson: JSONObject) {
        val x = poseJson.optDouble("x")
        val y = poseJson.optDouble("y")
        val z = poseJson.optDouble("z")
        val yaw = poseJson.optDouble("yaw")
        val roll = poseJson.optDouble("roll")
        val pitch = poseJson.optDouble("pitch")
        if (!(x.isNaN() || y.isNaN() || z.isNaN() || yaw.isNaN() || roll.isNaN() || pitch.isNaN())) {
            // The six doubles are narrowed to Float for Pose, which can lose precision on large
            // coordinates.
            callbackRef.get()?.attach(
                PoseMqttModel(
                    Pose(
                        x.toFloat(),
                        y.toFloat(),
                        z.toFloat(),
                        yaw.toFloat(),
                        roll.toFloat(),
                        pitch.toFloat()
                    )
                )
            )
        }
    }

    private fun dispatchCurrentAction(payload: JSONObject) {
        // parse may return null for a payload it cannot read; in that case nothing reaches the
        // Binding.
        CurrentActionMqttModel.parse(payload)?.let { it1 -> callbackRef.get()?.attach(it1) }
    }

    private fun dispatchBatteryPercentage(percentage: Int) {
        callbackRef.get()?.attach(BatteryPercentageMqttModel(percentage))
    }

    private fun dispatchBatteryCharging(charging: Boolean) {
        callbackRef.get()?.attach(BatteryIsChargingMqttModel(charging))
    }

    private fun dispatchDcConnected(connected: Boolean) {
        callbackRef.get()?.attach(DcIsConnectedMqttModel(connected))
    }

    private fun dispatchBoardTemperature(temperature: Double) {
        callbackRef.get()?.attach(BoardTemperatureMqttModel(temperature))
    }

    private fun dispatchExploreMap(mapJson: JSONObject) {
        // All four map types share MapPayload parsing and grid conversion; they differ only in the
        // model class that tells the Binding which map it is.
        MapPayload.fromJson(mapJson)
            ?.let { callbackRef.get()?.attach(ExploreMapMqttModel(it.toGridMap())) }
    }

    private fun dispatchSweepingRegionAlt(mapJson: JSONObject) {
        MapPayload.fromJson(mapJson)
            ?.let { callbackRef.get()?.attach(EntireExploreMapMqttModel(it.toGridMap())) }
    }

    private fun dispatchSweepMap(mapJson: JSONObject) {
        MapPayload.fromJson(mapJson)
            ?.let { callbackRef.get()?.attach(SweepMapMqttModel(it.toGridMap())) }
    }

    private fun dispatchEntireSweepMap(mapJson: JSONObject) {
        MapPayload.fromJson(mapJson)
            ?.let { callbackRef.get()?.attach(EntireSweepMapMqttModel(it.toGridMap())) }
    }

    private fun dispatchVirtualWalls(walls: JSONArray) {
        VirtualWallsMqttModel.parse(walls)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSweepTime(time: Double) {
        // Sweep time and sweep area arrive as doubles and are narrowed to Float for their models.
        callbackRef.get()?.attach(SweepTimeMqttModel(time.toFloat()))
    }

    private fun dispatchFirmwareProcess(processJson: JSONObject) {
        FirmwareProcessMqttModel.fromJson(processJson)
            ?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchFirmwareInfo(infoJson: JSONObject) {
        FirmwareInfoMqttModel.fromJson(infoJson)
            ?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchHello(hello: Int) {
        HelloMqttModel.fromState(hello)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchRobotTrack(roboTrackJson: JSONObject) {
        RoboTrackMqttModel.factory.parse(roboTrackJson)
            ?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSweepArea(value: Double) {
        callbackRef.get()?.attach(SweepAreaMqttModel(value.toFloat()))
    }

    private fun dispatchDockPose(pose: JSONObject) {
        // The result of parse is attached directly, without the null filter the other
        // factory-based dispatchers apply.
        callbackRef.get()?.attach(DockPoseMqttModel.factory.parse(pose))
    }

    private fun dispatchFirmwareUpgradeSuccess(firmwareUpgradeSuccessfully: Boolean) {
        callbackRef.get()
            ?.attach(FirmwareUpgradeSuccessMqttModel(firmwareUpgradeSuccessfully))
    }

    private fun dispatchNetworkInfo(netJson: JSONObject) {
        NetworkInfoMqttModel.fromJson(netJson)
            ?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSweepFanMode(fanMode: Int) {
        SweepFanModeMqttModel.fromMode(fanMode)
            ?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchChildSafetyLock(lock: Boolean) {
        callbackRef.get()?.attach(ChildSafetyLockMqttModel(lock))
    }

    private fun dispatchSilenceMode(silenceJson: JSONObject) {
        SilenceModeMqttModel.factory.parse(silenceJson)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSweepRegion(array: JSONArray) {
        // Both region lists are attached as parsed, with no null filter here.
        callbackRef.get()?.attach(SweepRegionsMqttModel.fromJson(array))
    }

    private fun dispatchSweepingRegion(array: JSONArray) {
        callbackRef.get()?.attach(SweepingRegionsMqttModel.parse(array))
    }

    private fun dispatchDrawingSweepTrack(drawingSweepTrackJson: JSONObject) {
        DrawingSweepTrackMqttModel.factory.parse(drawingSweepTrackJson)
            ?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSetMapResponse(payload: JSONObject) {
        SetMapResponseMqttModel.factory.parse(payload)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSweepMopMode(json: JSONObject) {
        SweepMopModeMqttModel.fromJson(json)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSystemEvent(nsEventJson: JSONObject) {
        NotificationSystemEventMqttModel.parse(nsEventJson)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSweepDirection(sweepDirectionJson: Int) {
        SweepDirectionMqttModel.fromCode(sweepDirectionJson)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchVoiceUpgradeProcess(process: JSONObject) {
        VoiceUpgradeProcessMqttModel.factory.parse(process)
            ?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchVoiceUpgradeSuccess(success: Boolean) {
        callbackRef.get()?.attach(VoiceUpgradeSuccessMqttModel(success))
    }

    private fun dispatchDeviceVoiceId(idJson: JSONObject) {
        VoiceIdMqttModel.parse(idJson)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSmartPressurization(pressurization: JSONObject) {
        SmartPressurizationMqttModel.fromJson(pressurization)
            ?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSensorsStatus(sensorsJson: JSONObject) {
        // A missing sensor_status array means no callback; a present but empty array still
        // dispatches an empty SensorsStatusMqttModel.
        val sensorStatus = sensorsJson.optJSONArray("sensor_status")
        if (sensorStatus != null) {
            val sensors = mutableListOf<SensorDataMqttModel>()
            for (i in 0 until sensorStatus.length()) {
                // An element that is not an object throws here and aborts the whole message
                // through the catch in onMessage.
                val item = sensorStatus.getJSONObject(i)
                val id = item.optInt("id", -1)
                val type = item.optString("type")
                val mask = item.optBoolean("mask")
                // Entries lacking an id (default -1) or with an empty type are skipped, and a
                // missing mask defaults to false. For example, {"id":3,"type":""} is dropped.
                if (id != -1 && type.isNotEmpty()) {
                    sensors.add(SensorDataMqttModel(id, type, mask))
                }
            }
            callbackRef.get()?.attach(SensorsStatusMqttModel(sensors))
        }
    }

    private fun dispatchVoiceVolume(voiceVolumeJson: JSONObject) {
        VoiceVolumeMqttModel.factory.parse(voiceVolumeJson)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchMopMode(mopModeJson: JSONObject) {
        MopModeMqttModel.fromJson(mopModeJson)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSweepPartitionSize(json: JSONObject) {
        SweepPartitionSizeMqttModel.fromJson(json)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchWaterBoxOn(value: Boolean) {
        callbackRef.get()?.attach(WaterBoxMqttModel(value))
    }

    private fun dispatchDyeingMap(dyeingMapJson: JSONObject) {
        DyeingMapMqttModel.parse(dyeingMapJson)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchDeviceEvents(deviceEventsJson: JSONObject) {
        // Device events are parsed against the subscribed device's id, so they are discarded until
        // subscribeDevice has stored one.
        val deviceId = deviceId ?: return
        DeviceEventsMqttModel.factory.parse(deviceId, deviceEventsJson)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchSmartAreaMode(smartAreaModeJson: JSONObject) {
        SmartAreaMqttModel.parse(smartAreaModeJson)?.let { callbackRef.get()?.attach(it) }
    }

    private fun dispatchGoogleHomeService(googleHomeServiceJson: JSONObject) {
        GoogleHomeServiceMqttModel.fromJson(googleHomeServiceJson)
            ?.let { callbackRef.get()?.attach(it) }
    }

    /**
     * The single path for every outgoing command. Commands are sent only while SUBSCRIBED with a
     * robot topic set; otherwise they are discarded without error or queueing.
     */
    private fun sendCommand(
        command: Command,
        param: (() -> Any)? = null
    ) {
        // Copied to a local so the null check and the publish use the same value.
        val topic = robotTopic
        if (isSubscribed() && topic != null) {
            val jsonObject = JSONObject()
            jsonObject.put("f", command.code)
            // With no provider, the message has only "f". For example, HELLO becomes {"f": <code>}
            // while SET_KID_MODE also carries "p".
            param?.let {
                val params = it()
                jsonObject.put("p", params)
            }
            // Published with QoS 0 and not retained, so the robot receives it only if it is
            // connected at that moment; passing this routes the client's results back to this
            // listener.
            sessionRef.get()?.publish(topic, jsonObject.toString(), 0, false, this)
            return
        }
    }

    /**
     * Compares the weakly held client with CloudMqttClient.secondaryClient() using ==; it is only
     * as current as both references at the time of the call.
     */
    fun isSessionConnected(): Boolean {
        return sessionRef.get() == CloudMqttClient.secondaryClient()
    }

    /**
     * Ignored while SUBSCRIBING or SUBSCRIBED, so repeated calls cannot start a second
     * subscription or switch devices until unsubscribe or a failed onResult resets the state.
     */
    fun subscribeDevice(deviceId: String) {
        if (subscriptionState != SubscriptionState.SUBSCRIBED && subscriptionState !=
            SubscriptionState.SUBSCRIBING
        ) {
            // The state becomes SUBSCRIBING before the request is issued, so a result arriving on
            // another thread finds the right state in onResult.
            subscriptionState = SubscriptionState.SUBSCRIBING
            this.deviceId = deviceId
            // For device id "abc" this gives "device/abc/robot" for sending and "device/abc/app"
            // for receiving.
            val robotTopic = "device/$deviceId/robot"
            val appTopic = "device/$deviceId/app"
            this.robotTopic = robotTopic
            this.appTopic = appTopic
            // Only the app topic is subscribed; the robot topic is used solely as a publish target
            // by sendCommand. If the client is already gone, the state stays SUBSCRIBING and later
            // calls here return early.
            sessionRef.get()?.subscribe(appTopic, 0, this)
        } else {
            return
        }
    }
}
