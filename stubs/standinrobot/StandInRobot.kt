/*
 * A stand-in for the robot vacuum, for runs and tests on this machine. It connects to an MQTT
 * broker under its device id, takes the app's commands ({"f":code,"p":payload}) on
 * device/<id>/robot and answers on device/<id>/app with the reports that
 * app.command.MqttRobotController parses (areaF2.md §8, areaD.md §8), from its own state: a small
 * house (HouseMap), a battery that drains and charges, the settings, zones, walls and drawings it
 * is sent, and tasks that move it through the house as its clock runs. The clock ticks every
 * tickMillis of real time; with tickMillis 0 only advance() moves it.
 */
package standinrobot

import app.mqtt.model.FanMode
import app.mqtt.model.FanSpeed
import app.mqtt.model.RobotStatus
import app.mqtt.model.SweepDirection
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayDeque
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

class StandInRobot @JvmOverloads constructor(
    val brokerUri: String,
    val deviceId: String,
    firmwareVersion: String = "4.1.0",
    private val tickMillis: Long = 500L,
    private val userName: String? = null,
    private val password: String? = null
) {

    /** A zone as the robot keeps it: type 0 clean, 1 no-go, 2 no-mop; points in world units. */
    data class Region(val id: Int, val label: String, val type: Int, val radius: Double, val points: List<DoubleArray>, val number: Int)

    /** A room's settings (smart area): clean_mode, sweep_mode (FanMode code), mop_mode (FanSpeed code). */
    data class Room(val id: Int, val label: String, val cleanMode: Int, val sweepMode: Int, val mopMode: Int)

    companion object {
        // 0.05 m a step: 0.3 m/s.
        private const val STEP_MILLIS = 167L
        private const val CHARGE_MILLIS_PER_PERCENT = 6_000L
        private const val DRAIN_MILLIS_PER_PERCENT = 30_000L
        private const val LOW_BATTERY = 15
        private const val RESUME_BATTERY = 80
        private const val LIVE_MILLIS = 1_000L
        // The app drops status reports for 5 s after each command it sends (DeviceController.applyState):
        // a state reached meanwhile (docked after "home", say) shows with the next repeat of the status.
        private const val HELLO_MILLIS = 3_000L
        private const val FIRMWARE_STEP_MILLIS = 4_000L
        private const val REBOOT_MILLIS = 3_000L
        private const val VOICE_CHUNKS = 10
        private const val VOICE_CHUNK_MILLIS = 1_000L
        private const val SPOT_HALF_SIZE = 10
        private const val TRACK_PIECE = 200
        private val FIRMWARE_STEPS = arrayOf("download", "verify", "install")

        private val CLEANING = setOf(
            RobotStatus.SWEEPING, RobotStatus.SWEEP_SPOT, RobotStatus.REGION_SWEEP, RobotStatus.DRAWING_SWEEP,
            RobotStatus.SMART_SWEEP, RobotStatus.EDGE_SWEEPING
        )
        private val MOVING = CLEANING + setOf(RobotStatus.AUTO_EXPLORING, RobotStatus.BACK_HOME, RobotStatus.BACK_TO_CHARGE)
        private val PAUSED = mapOf(
            RobotStatus.SWEEPING to RobotStatus.SWEEPING_PAUSED,
            RobotStatus.BACK_HOME to RobotStatus.BACK_HOME_PAUSED,
            RobotStatus.SWEEP_SPOT to RobotStatus.SWEEP_SPOT_PAUSED,
            RobotStatus.REGION_SWEEP to RobotStatus.REGION_SWEEP_PAUSED,
            RobotStatus.DRAWING_SWEEP to RobotStatus.DRAWING_SWEEP_PAUSED,
            RobotStatus.SMART_SWEEP to RobotStatus.SMART_SWEEP_PAUSE,
            RobotStatus.AUTO_EXPLORING to RobotStatus.AUTO_EXPLORING_PAUSED,
            RobotStatus.EDGE_SWEEPING to RobotStatus.EDGE_SWEEPING_PAUSED
        )
    }

    private val guard = Any()
    private val house = HouseMap()
    private val clients = CopyOnWriteArrayList<MqttAsyncClient>()
    private var clock: ScheduledExecutorService? = null
    private var replyTo: MqttAsyncClient? = null
    private val robotTopic = "device/$deviceId/robot"
    private val appTopic = "device/$deviceId/app"

    private var state = RobotStatus.BATTERY_FULL
    private var batteryLevel = 100
    private var docked = true
    private var cell = house.dockCell
    private var heading = PI / 2
    private val path = ArrayDeque<Int>()
    private var milestones: List<DoubleArray> = emptyList()
    // Where the task counts its cleaned area: a zone, rooms, a spot; null for all the floor.
    private var cleaningArea: BooleanArray? = null
    // A task cut short by a low battery, taken up again once charged.
    private var resumeState: RobotStatus? = null
    private var resumeCell = 0
    private var resumePath: List<Int> = emptyList()

    private var fan = FanMode.NORMAL
    private var mop = FanSpeed.NORMAL
    private var direction = SweepDirection.HORIZONTAL
    private var childLockOn = false
    private var dnd = JSONObject().put("enable", false).put("s", "22:00").put("e", "08:00")
    private var volumePercent = 60
    private var voice = "default"
    private var firmware = firmwareVersion
    private var zone: String? = null
    private var currentMapId: String? = null
    private var partition = 0.5
    private var googleHome = false
    private var pressurization = false
    private var roomsOn = true
    private var ssid = "Home WiFi"
    private var doorLines: List<DoubleArray> = house.defaultDoors
    private val roomSettings = HashMap<Int, Room>()
    private val regionList = ArrayList<Region>()
    private var nextRegionId = 1
    private var wallLines: List<DoubleArray> = emptyList()
    private var sweepingRegionIds: List<Int> = emptyList()
    private var smartSweep: List<IntArray> = emptyList()
    private var flags = JSONObject()

    // The record of the current task.
    private var sweepNumber = 0
    private val trackPoints = ArrayList<DoubleArray>()
    private var trackSent = 0
    private var sweepTime = 0L

    private var drawingId: String? = null
    private val drawingPages = TreeMap<Int, JSONObject>()

    private var firmwareTarget: String? = null
    private var firmwareElapsed = 0L
    private var firmwareResult: Boolean? = null
    private var firmwareProcess: JSONObject? = null
    private var voiceTarget: String? = null
    private var voiceElapsed = 0L
    private var voiceResult: Boolean? = null
    private var voiceProcess: JSONObject? = null

    private var now = 0L
    private var moveDue = 0L
    private var batteryDue = 0L
    private var lastLive = 0L
    private var lastHello = 0L
    private var stepsSinceReveal = 0
    private var stepsSinceTrack = 0
    private var mapChanged = false
    private var liveChanged = false
    private var findMe = 0
    private val received = ArrayList<Int>()

    // Read-only views for assertions.
    val status: RobotStatus get() = synchronized(guard) { state }
    val battery: Int get() = synchronized(guard) { batteryLevel }
    val isDocked: Boolean get() = synchronized(guard) { docked }
    val isCharging: Boolean get() = synchronized(guard) { docked && batteryLevel < 100 }
    val fanMode: FanMode get() = synchronized(guard) { fan }
    val mopMode: FanSpeed get() = synchronized(guard) { mop }
    val sweepDirection: SweepDirection get() = synchronized(guard) { direction }
    val childLock: Boolean get() = synchronized(guard) { childLockOn }
    val doNotDisturb: JSONObject get() = synchronized(guard) { JSONObject(dnd.toString()) }
    val volume: Int get() = synchronized(guard) { volumePercent }
    val voiceId: String get() = synchronized(guard) { voice }
    val firmwareVersion: String get() = synchronized(guard) { firmware }
    val timeZone: String? get() = synchronized(guard) { zone }
    val mapId: String? get() = synchronized(guard) { currentMapId }
    val partitionSize: Double get() = synchronized(guard) { partition }
    val googleHomeEnabled: Boolean get() = synchronized(guard) { googleHome }
    val smartPressurization: Boolean get() = synchronized(guard) { pressurization }
    val roomsEnabled: Boolean get() = synchronized(guard) { roomsOn }
    /** x, y (world units) and yaw (radians). */
    val pose: DoubleArray get() = synchronized(guard) { doubleArrayOf(house.worldX(cell), house.worldY(cell), heading) }
    /** Cleaned area of the current task in m². */
    val area: Double get() = synchronized(guard) { cleanedArea() }
    val sweepTimeMillis: Long get() = synchronized(guard) { sweepTime }
    val sweepId: Int get() = synchronized(guard) { sweepNumber }
    val track: List<DoubleArray> get() = synchronized(guard) { trackPoints.map { it.copyOf() } }
    val regions: List<Region> get() = synchronized(guard) { regionList.toList() }
    /** Virtual walls and doors as [x1, y1, x2, y2]. */
    val walls: List<DoubleArray> get() = synchronized(guard) { wallLines.toList() }
    val doors: List<DoubleArray> get() = synchronized(guard) { doorLines.toList() }
    val rooms: List<Room> get() = synchronized(guard) { house.roomIds().map { room(it) } }
    val findMeCount: Int get() = synchronized(guard) { findMe }
    /** The codes ("f") of the commands received, in order. */
    val commandsReceived: List<Int> get() = synchronized(guard) { received.toList() }
    val isConnected: Boolean get() = clients.any { it.isConnected }

    /** The Wi-Fi the robot is on (NETWORK_INFO reports it), as Bluetooth provisioning sets it. */
    var wifiSsid: String
        get() = synchronized(guard) { ssid }
        set(value) = synchronized(guard) { ssid = value }

    /** The water box put in (true) or taken out: the robot reports it on its own (WATER_BOX_ON). */
    fun mountWaterBox(on: Boolean) = synchronized(guard) { send(62, on) }

    /** Connects to [brokerUri] and starts the clock. */
    fun connect(): StandInRobot {
        connectTo(brokerUri)
        if (tickMillis > 0 && clock == null) {
            clock = Executors.newSingleThreadScheduledExecutor { runnable ->
                Thread(runnable, "stand-in robot $deviceId").apply { isDaemon = true }
            }.also {
                it.scheduleAtFixedRate({
                    try {
                        advance(tickMillis)
                    } catch (e: Exception) {
                        // A failed tick must not end the clock.
                    }
                }, tickMillis, tickMillis, TimeUnit.MILLISECONDS)
            }
        }
        return this
    }

    /**
     * Connects to one more broker as well (the robot's LAN broker, say): commands are taken from
     * each, answers go back where the command came from, and what the robot reports on its own
     * goes to all.
     */
    fun connectTo(uri: String): StandInRobot {
        val client = MqttAsyncClient(uri, deviceId, MemoryPersistence())
        client.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                // A clean session forgets the subscription: a robot back online takes it again.
                if (reconnect) {
                    try {
                        client.subscribe(robotTopic, 0)
                    } catch (e: Exception) {
                    }
                }
            }

            override fun connectionLost(cause: Throwable?) {}

            override fun messageArrived(topic: String?, message: MqttMessage) {
                onCommand(client, message)
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
        val options = MqttConnectOptions()
        options.isCleanSession = true
        options.maxInflight = 1000
        options.isAutomaticReconnect = true
        userName?.let { options.userName = it }
        password?.let { options.password = it.toCharArray() }
        client.connect(options).waitForCompletion(10_000L)
        client.subscribe(robotTopic, 0).waitForCompletion(10_000L)
        clients.add(client)
        // A robot says hello as it comes online.
        synchronized(guard) {
            replyTo = client
            sendStatus()
            replyTo = null
        }
        return this
    }

    fun close() {
        clock?.shutdownNow()
        clock = null
        for (client in clients) {
            try {
                client.disconnect().waitForCompletion(2_000L)
            } catch (e: Exception) {
            }
            try {
                client.close()
            } catch (e: Exception) {
            }
        }
        clients.clear()
    }

    /** Moves the robot's clock on by [millis]: it travels, cleans, charges and updates meanwhile. */
    fun advance(millis: Long) {
        synchronized(guard) {
            var left = millis
            while (left > 0) {
                val dt = minOf(left, STEP_MILLIS)
                step(dt)
                left -= dt
            }
            if (liveChanged && now - lastLive >= LIVE_MILLIS) {
                lastLive = now
                report(flags, true)
                liveChanged = false
                mapChanged = false
            }
            if (now - lastHello >= HELLO_MILLIS) sendStatus()
        }
    }

    private fun onCommand(client: MqttAsyncClient, message: MqttMessage) {
        synchronized(guard) {
            replyTo = client
            try {
                val json = JSONObject(String(message.payload, Charsets.UTF_8))
                val code = json.optInt("f", -1)
                received.add(code)
                answer(code, json.opt("p"))
            } catch (e: Exception) {
                // A message the robot can't read is dropped, as the app drops the robot's.
            } finally {
                replyTo = null
            }
        }
    }

    private fun answer(code: Int, p: Any?) {
        val request = p as? JSONObject
        when (code) {
            20, 21 -> manualMove(if (code == 20) 1 else -1)
            22, 23 -> manualTurn(if (code == 22) 1 else -1)
            24 -> when ((p as? Number)?.toInt()) {
                1 -> pause()
                2 -> resume()
            }
            25 -> if (updating()) {
                sendStatus()
            } else {
                resumeState = null
                goHome(RobotStatus.BACK_HOME)
            }
            26 -> startTask(RobotStatus.SWEEPING) { house.coverage(house.knownFloor(), direction, it) }
            27 -> if (request != null) {
                val spot = house.cellAt(request.getDouble("x"), request.getDouble("y"))
                val square = house.square(spot, SPOT_HALF_SIZE)
                startTask(RobotStatus.SWEEP_SPOT, listOf(point(spot)), square) { house.coverage(square, direction, it) }
            }
            29 -> {
                (p as? JSONArray)?.let { wallLines = lines(it) }
                updateBlocked()
                send(9, linesJson(wallLines))
            }
            32 -> send(12, sweepTime)
            33 -> startFirmwareUpdate(request)
            34 -> send(14, JSONObject().put("v", firmware))
            35 -> firmwareProcess?.let { send(13, it) }
            36 -> firmwareResult?.let { send(23, it) }
            40 -> {
                flags = request ?: JSONObject()
                report(flags, false)
            }
            41 -> sendStatus()
            42 -> {
                if (request?.optBoolean("e_map") == true) send(17, house.exploreMap())
                if (request?.optBoolean("s_map") == true) send(18, house.sweepMap())
            }
            53 -> sendTrack((p as? Number)?.toInt() ?: 0)
            54 -> clearMap()
            55 -> send(20, cleanedArea())
            56 -> findMe++
            57 -> send(24, JSONObject().put("ssid", ssid).put("ip", "127.0.0.1").put("mac", mac()))
            58 -> send(25, fan.code)
            59 -> {
                FanMode.fromCode((p as? Number)?.toInt() ?: -1)?.let { fan = it }
                send(25, fan.code)
            }
            60 -> send(26, childLockOn)
            61 -> {
                (p as? Boolean)?.let { childLockOn = it }
                send(26, childLockOn)
            }
            62 -> send(27, dnd)
            63 -> {
                if (request != null) {
                    dnd = JSONObject().put("enable", request.getBoolean("enable"))
                        .put("s", request.getString("s")).put("e", request.getString("e"))
                }
                send(27, dnd)
            }
            64 -> send(28, regionsJson(regionList))
            65, 67 -> {
                (p as? JSONArray)?.let { saveRegions(it) }
                send(28, regionsJson(regionList))
            }
            66 -> {
                (p as? JSONArray)?.let { ids ->
                    val gone = (0 until ids.length()).map { ids.getInt(it) }
                    regionList.removeAll { it.id in gone }
                    updateBlocked()
                }
                send(28, regionsJson(regionList))
            }
            68 -> (p as? JSONArray)?.let { startRegionSweep(it) }
            69 -> send(29, regionsJson(regionList.filter { it.id in sweepingRegionIds }))
            70 -> request?.let { drawingPage(it) }
            71 -> drawingPages[(p as? Number)?.toInt() ?: 0]?.let { page ->
                send(30, JSONObject(page.toString()).put("index", ((p as? Number)?.toInt() ?: 0) + 1))
            }
            72 -> {
                currentMapId = request?.optString("map_id")?.ifEmpty { null }
                send(31, JSONObject().put("map_id", currentMapId).put("result", currentMapId != null))
            }
            77 -> send(54, direction.code)
            78 -> {
                SweepDirection.fromCode((p as? Number)?.toInt() ?: -1)?.let { direction = it }
                send(54, direction.code)
            }
            79 -> startVoiceUpdate(request)
            80 -> voiceProcess?.let { send(55, it) }
            81 -> voiceResult?.let { send(56, it) }
            82 -> send(57, JSONObject().put("voice_id", voice))
            83 -> {
                if (request?.has("value") == true) pressurization = request.getBoolean("value")
                send(58, JSONObject().put("id", request?.optString("id") ?: "").put("result", true).put("value", pressurization))
            }
            86 -> {
                request?.let { volumePercent = it.getInt("sound_volume_percent") }
                send(60, JSONObject().put("sound_volume_percent", volumePercent))
            }
            87 -> {
                request?.let { partition = it.getDouble("celldecom_distance") }
                send(61, JSONObject().put("celldecom_distance", partition))
            }
            88 -> request?.let { roomCommand(it) }
            101 -> request?.let { mopCommand(it) }
            102 -> request?.let { smartAreaCommand(it) }
            103 -> request?.let { googleHomeCommand(it) }
            106 -> zone = request?.optString("time_zone")
            108 -> startTask(RobotStatus.AUTO_EXPLORING) { house.routeToFrontier(it) ?: emptyList() }
            109 -> startTask(RobotStatus.EDGE_SWEEPING) { house.edgePath(it) }
        }
    }

    // Tasks and movement.

    private fun updating() = firmwareTarget != null || voiceTarget != null

    private fun startTask(
        task: RobotStatus,
        targets: List<DoubleArray> = emptyList(),
        area: BooleanArray? = null,
        plan: (Int) -> List<Int>
    ) {
        if (updating()) {
            sendStatus()
            return
        }
        val route = plan(cell)
        sweepNumber++
        trackPoints.clear()
        trackSent = 0
        sweepTime = 0L
        house.cleaned.fill(false)
        milestones = targets
        cleaningArea = area
        resumeState = null
        docked = false
        path.clear()
        path.addAll(route)
        trackPoints.add(point(cell))
        setState(task)
        if (batteryLevel <= LOW_BATTERY && task != RobotStatus.AUTO_EXPLORING) returnToCharge()
    }

    private fun startRegionSweep(areas: JSONArray) {
        val passes = LinkedHashMap<Int, Int>()
        for (i in 0 until areas.length()) {
            val area = areas.getJSONObject(i)
            passes[area.getInt("id")] = max(1, area.optInt("number", 1))
        }
        val chosen = regionList.filter { it.id in passes.keys && it.type == 0 }
        if (chosen.isEmpty()) {
            sendStatus()
            return
        }
        regionList.replaceAll { if (it.id in passes.keys) it.copy(number = passes.getValue(it.id)) else it }
        sweepingRegionIds = chosen.map { it.id }
        val masks = chosen.associate { it.id to house.inside(it.points) }
        val area = BooleanArray(masks.values.first().size) { c -> masks.values.any { it[c] } }
        startTask(RobotStatus.REGION_SWEEP, chosen.map { centre(it.points) }, area) { from ->
            var at = from
            val all = ArrayList<Int>()
            for (region in chosen) repeat(passes.getValue(region.id)) {
                val part = house.coverage(masks.getValue(region.id), direction, at)
                all.addAll(part)
                if (part.isNotEmpty()) at = part.last()
            }
            all
        }
    }

    private fun startSmartSweep(areas: JSONArray) {
        smartSweep = (0 until areas.length()).map { areas.getJSONObject(it) }
            .filter { it.getInt("id") in house.roomIds() }
            .map { intArrayOf(it.getInt("id"), max(1, it.optInt("number", 1))) }
        if (smartSweep.isEmpty()) return
        val rooms = smartSweep.map { it[0] }
        startTask(RobotStatus.SMART_SWEEP, rooms.map { house.roomCentre(it) }, house.roomCells(rooms)) { from ->
            var at = from
            val all = ArrayList<Int>()
            for ((room, number) in smartSweep.map { it[0] to it[1] }) repeat(number) {
                val part = house.coverage(house.roomCells(listOf(room)), direction, at)
                all.addAll(part)
                if (part.isNotEmpty()) at = part.last()
            }
            all
        }
    }

    /** Pages of a drawn path (70): once all have come, the robot follows the drawing. */
    private fun drawingPage(page: JSONObject) {
        val id = page.optString("uuid")
        if (id != drawingId) {
            drawingId = id
            drawingPages.clear()
        }
        val raw = page.get("track")
        val tracks = raw as? JSONArray ?: JSONArray(raw.toString())
        drawingPages[page.optInt("index")] = JSONObject()
            .put("add_mode", page.optInt("add_mode"))
            .put("size", page.optInt("size"))
            .put("track", tracks)
        if (drawingPages.size < page.optInt("count", 1)) return
        val polylines = ArrayList<ArrayList<DoubleArray>>()
        for (stored in drawingPages.values) {
            val lines = stored.getJSONArray("track")
            for (i in 0 until lines.length()) {
                val line = lines.getJSONArray(i)
                val points = ArrayList((0 until line.length()).map {
                    doubleArrayOf(line.getJSONArray(it).getDouble(0), line.getJSONArray(it).getDouble(1))
                })
                // INSERT carries the last line of the page before on.
                if (i == 0 && stored.getInt("add_mode") == 1 && polylines.isNotEmpty()) polylines.last().addAll(points) else polylines.add(points)
            }
        }
        startTask(RobotStatus.DRAWING_SWEEP) { from ->
            var at = from
            val all = ArrayList<Int>()
            for (point in polylines.flatten()) {
                val target = house.cellAt(point[0], point[1])
                if (!house.passable(target)) continue
                val way = house.route(at, target) ?: continue
                all.addAll(way)
                at = target
            }
            all
        }
    }

    private fun pause() {
        PAUSED[state]?.let { setState(it) } ?: sendStatus()
    }

    private fun resume() {
        PAUSED.entries.firstOrNull { it.value == state }?.let { setState(it.key) } ?: sendStatus()
    }

    private fun goHome(next: RobotStatus) {
        if (docked) {
            dock()
            return
        }
        val way = house.route(cell, house.dockCell)
        path.clear()
        if (way == null) {
            event("device.backhomeaction.error", "ALERT")
            resumeState = null
            setState(RobotStatus.IDLE)
            return
        }
        path.addAll(way)
        milestones = listOf(point(house.dockCell))
        setState(next)
    }

    private fun returnToCharge() {
        resumeState = state
        resumeCell = cell
        resumePath = path.toList()
        goHome(RobotStatus.BACK_TO_CHARGE)
    }

    private fun dock() {
        docked = true
        cell = house.dockCell
        heading = PI / 2
        path.clear()
        setState(if (resumeState != null) RobotStatus.CHARGING_FOR_SWEEP else resting())
    }

    private fun resting() = when {
        !docked -> RobotStatus.IDLE
        batteryLevel < 100 -> RobotStatus.CHARGING
        else -> RobotStatus.BATTERY_FULL
    }

    private fun manualMove(sign: Int) {
        if (updating()) return
        path.clear()
        resumeState = null
        val dx = sign * cos(heading).roundToInt()
        val dy = sign * sin(heading).roundToInt()
        // One press moves the robot 0.1 m, unless something is in the way.
        for (i in 1..2) {
            val next = house.index(cell % HouseMap.WIDTH + dx, cell / HouseMap.WIDTH + dy)
            if (!house.passable(next)) {
                event("device.motion.jam", "ALERT")
                break
            }
            docked = false
            cell = next
        }
        if (house.reveal(cell)) mapChanged = true
        setState(RobotStatus.MANUAL_MOVE)
        send(1, poseJson())
    }

    private fun manualTurn(sign: Int) {
        if (updating()) return
        path.clear()
        resumeState = null
        heading = normalise(heading + sign * PI / 4)
        setState(RobotStatus.MANUAL_MOVE)
        send(1, poseJson())
    }

    private fun clearMap() {
        if (updating()) return
        path.clear()
        resumeState = null
        house.forget(cell)
        regionList.clear()
        wallLines = emptyList()
        doorLines = emptyList()
        roomSettings.clear()
        smartSweep = emptyList()
        sweepingRegionIds = emptyList()
        currentMapId = null
        trackPoints.clear()
        trackSent = 0
        updateBlocked()
        mapChanged = true
        if (state in MOVING || state in PAUSED.values || state == RobotStatus.CHARGING_FOR_SWEEP) setState(resting())
        event("device.map.clean", "EVENT")
    }

    private fun step(dt: Long) {
        now += dt
        updateProgress(dt)
        chargeOrDrain(dt)
        if (state !in MOVING) {
            moveDue = 0L
            return
        }
        if (state in CLEANING) sweepTime += dt
        moveDue += dt
        while (moveDue >= STEP_MILLIS && path.isNotEmpty()) {
            moveDue -= STEP_MILLIS
            moveTo(path.poll())
        }
        if (path.isEmpty() && state in MOVING) arrived()
    }

    private fun moveTo(next: Int) {
        val dx = next % HouseMap.WIDTH - cell % HouseMap.WIDTH
        val dy = next / HouseMap.WIDTH - cell / HouseMap.WIDTH
        val newHeading = atan2(dy.toDouble(), dx.toDouble())
        if (newHeading != heading) {
            // A corner is a point of the track.
            addTrackPoint()
            stepsSinceTrack = 0
        }
        heading = newHeading
        cell = next
        if (state in CLEANING) house.clean(cell, cleaningArea)
        if (++stepsSinceReveal >= 4) {
            stepsSinceReveal = 0
            if (house.reveal(cell)) mapChanged = true
        }
        if (++stepsSinceTrack >= 4) {
            addTrackPoint()
            stepsSinceTrack = 0
        }
        liveChanged = true
    }

    private fun addTrackPoint() {
        val here = point(cell)
        if (trackPoints.lastOrNull()?.contentEquals(here) != true) trackPoints.add(here)
    }

    private fun arrived() {
        addTrackPoint()
        when (state) {
            RobotStatus.AUTO_EXPLORING -> {
                if (house.reveal(cell)) mapChanged = true
                val next = house.routeToFrontier(cell)
                if (!next.isNullOrEmpty()) path.addAll(next) else goHome(RobotStatus.BACK_HOME)
            }
            RobotStatus.BACK_HOME, RobotStatus.BACK_TO_CHARGE -> dock()
            // A task done, the robot goes back to its dock.
            else -> goHome(RobotStatus.BACK_HOME)
        }
    }

    private fun chargeOrDrain(dt: Long) {
        val before = batteryLevel
        if (docked) {
            if (batteryLevel < 100) {
                batteryDue += dt
                while (batteryDue >= CHARGE_MILLIS_PER_PERCENT && batteryLevel < 100) {
                    batteryDue -= CHARGE_MILLIS_PER_PERCENT
                    batteryLevel++
                }
            } else {
                batteryDue = 0L
            }
            if (state == RobotStatus.CHARGING_FOR_SWEEP && batteryLevel >= RESUME_BATTERY) {
                resumeAfterCharge()
            } else if (state == RobotStatus.CHARGING && batteryLevel >= 100) {
                setState(RobotStatus.BATTERY_FULL)
            }
        } else {
            // Working drains as fast as the fan blows; standing still, a tenth of that.
            val factor = if (state in MOVING) when (fan) {
                FanMode.SILENCE -> 0.8
                FanMode.HIGH -> 1.25
                FanMode.FULL -> 1.5
                else -> 1.0
            } else 0.1
            batteryDue += (dt * factor).toLong()
            while (batteryDue >= DRAIN_MILLIS_PER_PERCENT && batteryLevel > 0) {
                batteryDue -= DRAIN_MILLIS_PER_PERCENT
                batteryLevel--
            }
            if (batteryLevel == 0) {
                path.clear()
                resumeState = null
                if (state != RobotStatus.ERROR) setState(RobotStatus.ERROR)
            } else if (batteryLevel <= LOW_BATTERY && (state in CLEANING || state == RobotStatus.AUTO_EXPLORING)) {
                returnToCharge()
            }
        }
        if (before != batteryLevel) liveChanged = true
    }

    private fun resumeAfterCharge() {
        val task = resumeState ?: return
        resumeState = null
        docked = false
        path.clear()
        path.addAll(house.route(cell, resumeCell) ?: emptyList())
        path.addAll(resumePath)
        setState(task)
    }

    // Firmware and voice updates.

    private fun startFirmwareUpdate(request: JSONObject?) {
        val version = request?.optString("firmware").orEmpty()
        if (version.isEmpty() || updating() || state in MOVING) {
            // Refused: a one-step process is what the app reads as a failed update.
            send(13, process(1, 1, "refused", 0, 0))
            return
        }
        firmwareTarget = version
        firmwareElapsed = 0L
        firmwareResult = null
        path.clear()
        resumeState = null
        event("device.update.start", "EVENT")
        setState(RobotStatus.FIRMWARE_UPDATING)
        firmwareProcess = process(1, FIRMWARE_STEPS.size, FIRMWARE_STEPS[0], 0, 1)
        send(13, firmwareProcess)
    }

    private fun startVoiceUpdate(request: JSONObject?) {
        val target = request?.optString("voice_id").orEmpty()
        if (target.isEmpty() || updating() || state in MOVING) {
            send(56, false)
            return
        }
        voiceTarget = target
        voiceElapsed = 0L
        voiceResult = null
        path.clear()
        resumeState = null
        setState(RobotStatus.SPEECH_UPDATING)
        voiceProcess = JSONObject().put("s", 1).put("t", VOICE_CHUNKS).put("c", 0)
        send(55, voiceProcess)
    }

    private fun updateProgress(dt: Long) {
        firmwareTarget?.let { target ->
            val second = firmwareElapsed / 1000
            firmwareElapsed += dt
            if (firmwareElapsed / 1000 == second) return@let
            val installing = FIRMWARE_STEP_MILLIS * FIRMWARE_STEPS.size
            when {
                firmwareElapsed < installing -> {
                    val stepIndex = (firmwareElapsed / FIRMWARE_STEP_MILLIS).toInt()
                    val percent = (firmwareElapsed % FIRMWARE_STEP_MILLIS * 100 / FIRMWARE_STEP_MILLIS).toInt()
                    firmwareProcess = process(stepIndex + 1, FIRMWARE_STEPS.size, FIRMWARE_STEPS[stepIndex], percent, 1)
                    send(13, firmwareProcess)
                }
                firmwareElapsed < installing + REBOOT_MILLIS -> if (state != RobotStatus.REBOOTING) setState(RobotStatus.REBOOTING)
                else -> {
                    firmware = target
                    firmwareTarget = null
                    firmwareResult = true
                    firmwareProcess = process(0, FIRMWARE_STEPS.size, "done", 100, 4)
                    send(13, firmwareProcess)
                    send(23, true)
                    event("device.booted", "EVENT")
                    setState(resting())
                }
            }
        }
        voiceTarget?.let { target ->
            val chunk = voiceElapsed / VOICE_CHUNK_MILLIS
            voiceElapsed += dt
            val reached = voiceElapsed / VOICE_CHUNK_MILLIS
            if (reached == chunk) return@let
            if (reached < VOICE_CHUNKS) {
                voiceProcess = JSONObject().put("s", 1).put("t", VOICE_CHUNKS).put("c", reached)
                send(55, voiceProcess)
            } else {
                voice = target
                voiceTarget = null
                voiceResult = true
                voiceProcess = JSONObject().put("s", 4).put("t", VOICE_CHUNKS).put("c", VOICE_CHUNKS)
                send(55, voiceProcess)
                send(56, true)
                setState(resting())
            }
        }
    }

    private fun process(current: Int, total: Int, name: String, percent: Int, status: Int) =
        JSONObject().put("c", current).put("t", total).put("n", name).put("p", percent).put("s", status)

    // Rooms, mop, smart areas, Google Home (the id/command requests).

    private fun roomCommand(request: JSONObject) {
        val command = request.optString("command")
        val param = request.optJSONObject("param") ?: JSONObject()
        var data = JSONObject()
        when (command) {
            "open", "close" -> {
                roomsOn = command == "open"
                data.put("status", roomsOn)
            }
            "query" -> data.put("status", roomsOn)
            "require" -> data = house.roomMap()
            // The rooms follow the map the robot knows; recalculating them keeps only rooms still on it.
            "calc" -> {
                roomSettings.keys.retainAll(house.roomIds().toSet())
                data.put("status", true)
            }
            "update_smart_doors" -> {
                doorLines = lines(param.optJSONArray("smart_doors") ?: JSONArray())
                data.put("smart_doors", linesJson(doorLines))
            }
            "query_smart_doors" -> data.put("smart_doors", linesJson(doorLines))
            "start_smart_sweep" -> {
                startSmartSweep(param.optJSONArray("sweep_areas") ?: JSONArray())
                data.put("sweep_areas", smartSweepJson())
            }
            "get_smart_sweep_info" -> data.put("sweep_areas", smartSweepJson())
            else -> return
        }
        send(66, JSONObject().put("id", request.optString("id")).put("command", command).put("data", data))
    }

    private fun smartSweepJson() = JSONArray().also { array ->
        smartSweep.forEach { array.put(JSONObject().put("id", it[0]).put("number", it[1])) }
    }

    private fun mopCommand(request: JSONObject) {
        val command = request.optString("command")
        if (command == "put") {
            FanSpeed.fromCode(request.optJSONObject("param")?.optInt("mop_mode", -1) ?: -1)?.let { mop = it }
        }
        send(101, JSONObject().put("id", request.optString("id")).put("command", command)
            .put("data", JSONObject().put("mop_mode", mop.code)))
    }

    private fun room(id: Int) = roomSettings[id] ?: Room(id, "Room $id", 0, FanMode.INHERIT.code, FanSpeed.INHERIT.code)

    private fun smartAreaCommand(request: JSONObject) {
        val command = request.optString("command")
        if (command == "put") {
            val areas = request.optJSONObject("param")?.optJSONArray("smart_areas") ?: JSONArray()
            for (i in 0 until areas.length()) {
                val area = areas.getJSONObject(i)
                val id = area.getInt("id")
                if (id !in house.roomIds()) continue
                roomSettings[id] = Room(
                    id, area.optString("label", room(id).label), area.optInt("clean_mode"),
                    area.optInt("sweep_mode", FanMode.INHERIT.code), area.optInt("mop_mode", FanSpeed.INHERIT.code)
                )
            }
        }
        val list = JSONArray()
        for (id in house.roomIds()) {
            val settings = room(id)
            val centre = house.roomCentre(id)
            list.put(
                JSONObject().put("id", id).put("label", settings.label).put("clean_mode", settings.cleanMode)
                    .put("sweep_mode", settings.sweepMode).put("mop_mode", settings.mopMode)
                    .put("central_point_x", rounded(centre[0])).put("central_point_y", rounded(centre[1]))
            )
        }
        send(102, JSONObject().put("id", request.optString("id")).put("command", command)
            .put("data", JSONObject().put("smart_areas", list)))
    }

    private fun googleHomeCommand(request: JSONObject) {
        val command = request.optString("command")
        when (command) {
            "google_home_enable" -> googleHome = true
            "google_home_disable" -> googleHome = false
        }
        send(103, JSONObject().put("id", request.optString("id")).put("command", command).put("data", googleHome))
    }

    // Regions and walls.

    private fun saveRegions(array: JSONArray) {
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            val pointsJson = json.getJSONArray("points")
            val points = (0 until pointsJson.length()).map {
                doubleArrayOf(pointsJson.getJSONObject(it).getDouble("x"), pointsJson.getJSONObject(it).getDouble("y"))
            }
            // A new zone gets the next free id; a known id is replaced.
            val id = if (json.has("id")) json.getInt("id") else nextRegionId
            nextRegionId = max(nextRegionId, id + 1)
            val number = regionList.firstOrNull { it.id == id }?.number ?: 0
            regionList.removeAll { it.id == id }
            regionList.add(Region(id, json.optString("label"), json.optInt("type", 0), json.optDouble("rad", 0.0), points, number))
        }
        regionList.sortBy { it.id }
        updateBlocked()
    }

    private fun updateBlocked() {
        house.blocked.fill(false)
        for (wall in wallLines) house.lineCells(wall).forEach { house.blocked[it] = true }
        // No-mop zones (2) don't stop this robot: it has no mop mounted (device_mode 0).
        for (region in regionList.filter { it.type == 1 }) {
            val cells = house.inside(region.points)
            for (c in cells.indices) if (cells[c]) house.blocked[c] = true
        }
    }

    private fun lines(array: JSONArray) = (0 until array.length()).mapNotNull { i ->
        val line = array.optJSONArray(i)
        if (line == null || line.length() != 2) null else doubleArrayOf(
            line.getJSONArray(0).getDouble(0), line.getJSONArray(0).getDouble(1),
            line.getJSONArray(1).getDouble(0), line.getJSONArray(1).getDouble(1)
        )
    }

    private fun linesJson(lines: List<DoubleArray>) = JSONArray().also { array ->
        lines.forEach { array.put(JSONArray().put(JSONArray().put(it[0]).put(it[1])).put(JSONArray().put(it[2]).put(it[3]))) }
    }

    private fun regionsJson(regions: List<Region>) = JSONArray().also { array ->
        for (region in regions) {
            val points = JSONArray()
            region.points.forEach { points.put(JSONObject().put("x", it[0]).put("y", it[1])) }
            array.put(
                JSONObject().put("id", region.id).put("label", region.label).put("type", region.type)
                    .put("rad", region.radius).put("number", region.number).put("points", points)
            )
        }
    }

    // Reports.

    private fun report(flags: JSONObject, live: Boolean) {
        if (flags.optBoolean("pose")) send(1, poseJson())
        if (flags.optBoolean("c_act")) send(2, currentAction())
        if (flags.optBoolean("b_per")) send(3, batteryLevel)
        if (flags.optBoolean("b_chr")) send(4, docked && batteryLevel < 100)
        if (flags.optBoolean("dc")) send(5, docked)
        // The battery temperature here is one of two fixed numbers, 38.5 while the state is in
        // MOVING and 33.0 otherwise, unlike a real battery, whose temperature is measured and
        // changes over time.
        if (flags.optBoolean("b_tmp")) send(6, if (state in MOVING) 38.5 else 33.0)
        if (flags.optBoolean("e_map") && (!live || mapChanged)) send(7, house.exploreMap())
        if (flags.optBoolean("s_map")) send(8, house.sweepMap())
        if (!live && flags.optBoolean("v_wall")) send(9, linesJson(wallLines))
        if (flags.optBoolean("run_time")) send(12, sweepTime)
        if (flags.optBoolean("sweep_area")) send(20, cleanedArea())
        if (!live && flags.optBoolean("d_pose")) send(21, poseJson(house.dockCell, PI / 2))
        if (!live && flags.optBoolean("sweeping_region")) send(29, regionsJson(regionList.filter { it.id in sweepingRegionIds }))
        if (!live && flags.optBoolean("mop_sensor_mount")) send(32, JSONObject().put("device_mode", 0))
        // The track goes out as it grows, from the last point sent.
        if (trackSent < trackPoints.size) sendTrack(max(0, trackSent - 1))
    }

    /** The track from point [from] on, in pieces that overlap by a point, each well under a broker's 8 KB. */
    private fun sendTrack(from: Int) {
        var start = from.coerceIn(0, max(0, trackPoints.size - 1))
        do {
            val end = minOf(trackPoints.size, start + TRACK_PIECE)
            val points = JSONArray()
            for (i in start until end) points.put(JSONArray().put(trackPoints[i][0]).put(trackPoints[i][1]))
            send(19, JSONObject().put("id", sweepNumber).put("start", start).put("track", points))
            start = end - 1
        } while (end < trackPoints.size)
        trackSent = trackPoints.size
    }

    private fun currentAction() = JSONObject()
        .put("an", state.name.lowercase())
        .put("st", if (state in MOVING) 1 else if (state in PAUSED.values) 2 else 0)
        .put("pt", pointsJson(path.take(20).map { point(it) }))
        .put("ms", pointsJson(milestones))

    private fun pointsJson(points: List<DoubleArray>) = JSONArray().also { array ->
        points.forEach { array.put(JSONArray().put(it[0]).put(it[1])) }
    }

    private fun poseJson(at: Int = cell, yaw: Double = heading) = JSONObject()
        .put("x", rounded(house.worldX(at))).put("y", rounded(house.worldY(at))).put("z", 0.0)
        .put("yaw", yaw).put("roll", 0.0).put("pitch", 0.0)

    private fun point(at: Int) = doubleArrayOf(rounded(house.worldX(at)), rounded(house.worldY(at)))

    private fun rounded(value: Double) = Math.round(value * 1000) / 1000.0

    private fun centre(points: List<DoubleArray>) =
        doubleArrayOf(points.sumOf { it[0] } / points.size, points.sumOf { it[1] } / points.size)

    private fun cleanedArea() = house.cleanedCount() * HouseMap.RESOLUTION * HouseMap.RESOLUTION

    private fun normalise(angle: Double) = atan2(sin(angle), cos(angle))

    /**
     * The MAC address here is made from the hash of deviceId behind a fixed "02:5a" prefix, so the
     * same id always gives the same address; a real network interface reports its own hardware
     * address instead.
     */
    private fun mac(): String {
        val hash = deviceId.hashCode()
        return "02:5a:" + (0 until 4).joinToString(":") { "%02x".format(hash shr (it * 8) and 0xFF) }
    }

    private fun event(key: String, type: String) {
        val event = JSONObject().put("key", key).put("type", type)
            .put("timestamp", System.currentTimeMillis().toString()).put("device_id", deviceId)
        send(67, JSONObject().put("events", JSONArray().put(event)))
    }

    private fun setState(next: RobotStatus) {
        state = next
        liveChanged = true
        sendStatus()
    }

    private fun sendStatus() {
        lastHello = now
        send(16, state.code)
    }

    private fun send(code: Int, payload: Any?) {
        val json = JSONObject().put("f", code)
        if (payload != null) json.put("p", payload)
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        for (client in replyTo?.let { listOf(it) } ?: clients) {
            try {
                if (client.isConnected) client.publish(appTopic, MqttMessage(bytes).apply { qos = 0 })
            } catch (e: Exception) {
                // QoS 0: a report that can't go out is lost, as on the real link.
            }
        }
    }
}
