/*
 * Stand-in for the vendor cloud (the REST API of app/api, its OAuth server and the lambda host), for
 * runs and tests on this machine. It listens on free loopback ports and keeps its whole state in
 * memory: accounts, tokens, SMS and e-mail codes, devices, invitations, messages, schedules,
 * supplies, voices, firmware, trials, maps, tasks and the app's latest version. Every answer is
 * computed from that state. Start one instance per cloud (primary and EU) and point the app at it
 * with install("primary") / install("eu") before the Application starts.
 */
package localcloud

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class LocalCloud private constructor() {

    companion object {
        /** Starts a cloud with an empty state on two free loopback ports (API and lambda host). */
        @JvmStatic
        fun start(): LocalCloud = LocalCloud().also { it.open() }

        // In category order, as the app reads them (it shows stats 0, 2, 1: filter, brush bar, side brush).
        private val SUPPLIES = arrayOf("FILTER" to 150L, "SIDEBRUSH" to 200L, "BRUSHBAR" to 300L)
    }

    private enum class Tier { NONE, BASIC, ANY, USER }
    private class Route(val method: String, val regex: Regex, val tier: Tier, val handler: (Call) -> Any?)
    private class Call(val groups: List<String>, val query: Map<String, String>, val body: ByteArray, val uid: String?) {
        fun json(): JSONObject = if (body.isEmpty()) JSONObject() else JSONObject(String(body, Charsets.UTF_8))
        fun q(name: String): String? = query[name]
    }
    private class Reply(val status: Int, val body: ByteArray, val type: String = "application/json",
                        val headers: Map<String, String> = emptyMap())
    private class Fail(val status: Int, val json: JSONObject) : Exception(json.toString())
    private class Token(val access: String, val refresh: String?, val userId: String?, val expires: Long)
    private class Task(val id: String, val task: String, val status: String, val type: String, val started: Long,
                       val finished: Long, val area: Double, val duration: Long, val result: String?)
    private class MapRecord(val deviceId: String, val json: JSONObject, val data: ByteArray)
    private class Message(val id: Long, val userId: String?, val json: JSONObject, val appName: String?) {
        var read = false
        val readBy = HashSet<String>()
        val deletedBy = HashSet<String>()
    }
    private class Invitation(val deviceId: String, val inviteeId: String, var status: String, val created: Long) {
        var updated = created
    }
    private class Device(val id: String, var ownerId: String?, val info: JSONObject, created: Long) {
        val users = LinkedHashSet<String>()
        val props = LinkedHashMap<String, String>()
        var trial: JSONObject? = null
        val trials = LinkedHashMap<String, Long>()
        val schedules = ArrayList<JSONObject>()
        val tasks = ArrayList<Task>()
        val supplyReset = LongArray(SUPPLIES.size) { created }
    }
    private class Wechat(val unionId: String, val nickname: String, val headImgUrl: String?, val gender: String)

    lateinit var baseUrl: String
        private set
    lateinit var lambdaUrl: String
        private set
    /** Lifetime in seconds of the access tokens issued from now on. */
    @Volatile var tokenSeconds = 3600

    private lateinit var cloud: HttpServer
    private lateinit var lambda: HttpServer
    private lateinit var executor: ExecutorService
    private val random = Random()
    private var nextId = 1L

    private val users = LinkedHashMap<String, JSONObject>()
    private val tokens = HashMap<String, Token>()
    private val refreshTokens = HashMap<String, String>()
    private val smsCodes = HashMap<String, String>()
    private val emailCodes = HashMap<String, String>()
    private val sends = HashMap<String, MutableList<Long>>()
    private val wechatCodes = HashMap<String, Wechat>()
    private val userProperties = HashMap<String, LinkedHashMap<String, String>>()
    private val pushInfos = LinkedHashMap<String, MutableList<JSONObject>>()
    private val devices = LinkedHashMap<String, Device>()
    private val invitations = ArrayList<Invitation>()
    private val messages = ArrayList<Message>()
    private val broadcasts = ArrayList<Message>()
    private val maps = LinkedHashMap<String, MapRecord>()
    private val voices = ArrayList<JSONObject>()
    private val firmwares = ArrayList<JSONObject>()
    private val appVersions = ArrayList<JSONObject>()
    private val files = HashMap<String, ByteArray>()

    private val apiRoutes = ArrayList<Route>()
    private val lambdaRoutes = ArrayList<Route>()

    private fun open() {
        executor = Executors.newCachedThreadPool { r -> Thread(r, "local-cloud").apply { isDaemon = true } }
        cloud = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        lambda = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        routes()
        cloud.createContext("/") { serve(it, apiRoutes) }
        lambda.createContext("/") { serve(it, lambdaRoutes) }
        cloud.executor = executor
        lambda.executor = executor
        cloud.start()
        lambda.start()
        baseUrl = "http://127.0.0.1:${cloud.address.port}/"
        lambdaUrl = "http://127.0.0.1:${lambda.address.port}/"
    }

    /** Points CloudClient.setup at this cloud: region is "primary" or "eu". */
    fun install(region: String) {
        System.setProperty("taldabex.cloud.$region", baseUrl)
        System.setProperty("taldabex.lambda.$region", lambdaUrl)
    }

    fun stop() {
        cloud.stop(0)
        lambda.stop(0)
        executor.shutdownNow()
    }

    // ---- seeding and reading, for tests and the other stand-ins ----

    /** Adds an account as if registered and activated (under [userId], an account migrated from the other cloud); returns its user id. */
    @JvmOverloads
    @Synchronized
    fun addAccount(account: String, password: String, enabled: Boolean = true, phone: String? = null,
                   email: String? = null, nickname: String? = null, userId: String? = null): String {
        val u = JSONObject().put("account", account).put("password", password).put("enabled", enabled)
            .put("roles", JSONArray().put("USER")).put("type", "CUSTOMER").put("gender", "UNKNOWN")
        phone?.let { u.put("phone", it) }
        email?.let { u.put("email", it) }
        nickname?.let { u.put("display_name", it) }
        return createUser(u, userId ?: UUID.randomUUID().toString())
    }

    @Synchronized
    fun userId(account: String): String? = findUser(account)?.getString("user_id")

    /** The account's stored profile as JSON (without the password), or null. */
    @Synchronized
    fun userJson(account: String): String? = findUser(account)?.let { publicUser(it).toString() }

    @Synchronized
    fun lastSmsCode(phone: String): String? = smsCodes[phone]

    @Synchronized
    fun lastEmailCode(account: String): String? = findUser(account)?.let { emailCodes[it.getString("user_id")] }

    /** The user id that a valid user access token belongs to (the app's MQTT user name and password). */
    @Synchronized
    fun userIdOfToken(accessToken: String): String? = tokens[accessToken]?.takeIf { it.expires > now() }?.userId

    /** Drops every token of the account, so its session ends as an expired one does. */
    @Synchronized
    fun expireSession(account: String) {
        val id = userId(account) ?: return
        tokens.values.removeIf { it.userId == id }
        refreshTokens.values.removeIf { it == id }
    }

    @Synchronized
    fun setUserProperty(account: String, key: String, value: String) {
        val id = userId(account) ?: throw IllegalArgumentException("no account $account")
        userProperties.getOrPut(id) { LinkedHashMap() }[key] = value
    }

    /** The WeChat app's one-time authorization code for a WeChat user. */
    @JvmOverloads
    @Synchronized
    fun addWechatCode(code: String, unionId: String, nickname: String, headImgUrl: String? = null, gender: String = "UNKNOWN") {
        wechatCodes[code] = Wechat(unionId, nickname, headImgUrl, gender)
    }

    /**
     * Registers a robot with the cloud, bound to its owner, or unbound when ownerAccount is null (as a
     * robot is once it has joined the network): the first user who then fetches it (the app's bind
     * step, GET /api/devices/{id}) becomes its owner.
     */
    @JvmOverloads
    @Synchronized
    fun addDevice(ownerAccount: String?, deviceId: String, name: String? = null, modelId: Int = 1, manufacturerId: Int = 1,
                  model: String = "", manufacturer: String = "", softwareVersion: String = "1.0.0") {
        val owner = ownerAccount?.let { userId(it) ?: throw IllegalArgumentException("no account $it") }
        val info = JSONObject().put("model_id", modelId).put("manufacturer_id", manufacturerId).put("model", model)
            .put("manufacturer", manufacturer).put("software_version", softwareVersion).put("activated", true)
            .put("created", iso(now())).put("last_updated", iso(now()))
        name?.let { info.put("device_name", it) }
        val d = devices[deviceId]
        if (d == null) devices[deviceId] = Device(deviceId, owner, info, now())
        else {
            info.keys().forEach { if (it != "created") d.info.put(it, info.get(it)) }
            if (owner != null) {
                d.ownerId = owner
                d.users.remove(owner)
            }
        }
    }

    /** Sets a property of a robot as its factory or the robot records it (assembly_sn, preferred_end_point, say). */
    @Synchronized
    fun setDeviceProperty(deviceId: String, key: String, value: String) {
        (devices[deviceId] ?: throw IllegalArgumentException("no device $deviceId")).props[key] = value
    }

    /** The robot's name as the cloud holds it, or null. */
    @Synchronized
    fun deviceName(deviceId: String): String? = devices[deviceId]?.info?.optString("device_name", null)

    /** The robots that a user (account or user id) owns or shares. */
    @Synchronized
    fun deviceIdsOf(user: String): List<String> {
        val id = if (user in users) user else userId(user) ?: return emptyList()
        return devices.values.filter { it.ownerId == id || id in it.users }.map { it.id }
    }

    /** The robots that a user (account) has tried, expired trials included, until they are removed. */
    @Synchronized
    fun trialsOf(account: String): List<String> = userId(account)?.let { id -> devices.values.filter { id in it.trials }.map { it.id } } ?: emptyList()

    /** The owner offers the robot for trials (as POST …:share does). */
    @JvmOverloads
    @Synchronized
    fun offerTrial(deviceId: String, authority: String = "OPERATE", maxUsers: Int = 5, startMinute: Int = 0,
                   endMinute: Int = 1440, expirationMinutes: Int = 30) {
        val d = devices[deviceId] ?: throw IllegalArgumentException("no device $deviceId")
        d.trial = JSONObject().put("authorities", JSONArray().put(authority)).put("max_trial_users", maxUsers)
            .put("start_minute_of_day", startMinute).put("end_minute_of_day", endMinute)
            .put("expiration_in_minutes", expirationMinutes)
    }

    /** The account tries the robot that its owner offers for trials (as POST …:trial does). */
    @Synchronized
    fun startTrial(deviceId: String, account: String) {
        val d = devices[deviceId] ?: throw IllegalArgumentException("no device $deviceId")
        val cfg = d.trial ?: throw IllegalArgumentException("device $deviceId is not offered for trial")
        d.trials[userId(account) ?: throw IllegalArgumentException("no account $account")] =
            now() + cfg.optInt("expiration_in_minutes", 30) * 60_000L
    }

    /** The owner invites another account to share the robot (as PUT /api/invitations/devices/{id}/users/{uid} does). */
    @Synchronized
    fun invite(deviceId: String, inviteeAccount: String) {
        val invitee = userId(inviteeAccount) ?: throw IllegalArgumentException("no account $inviteeAccount")
        if (devices[deviceId]?.ownerId == null) throw IllegalArgumentException("no owned device $deviceId")
        invitations += Invitation(deviceId, invitee, "INVITED", now())
    }

    /** The account shares the robot: it was invited and accepted (as the invitee's POST /api/invitations/devices/{id}/users/{uid} does). */
    @Synchronized
    fun share(deviceId: String, inviteeAccount: String) {
        invite(deviceId, inviteeAccount)
        invitations.last().status = "ACCEPTED"
        devices[deviceId]!!.users += userId(inviteeAccount)!!
    }

    /** The status (INVITED, ACCEPTED, REJECTED, DISMISSED) of the latest invitation of the account to the robot. */
    @Synchronized
    fun invitationStatus(deviceId: String, inviteeAccount: String): String? =
        invitations.lastOrNull { it.deviceId == deviceId && it.inviteeId == userId(inviteeAccount) }?.status

    /** The robot's scheduled tasks as the cloud keeps them (JSON). */
    @Synchronized
    fun schedules(deviceId: String): List<JSONObject> = devices[deviceId]?.schedules?.map { JSONObject(it.toString()) } ?: emptyList()

    /** The robot's device properties as the cloud keeps them (map presets map_id_1..6, say). */
    @Synchronized
    fun deviceProperties(deviceId: String): Map<String, String> = devices[deviceId]?.props?.toMap() ?: emptyMap()

    /** A message that the cloud made from a robot event, for the given account. Returns its id. */
    @JvmOverloads
    @Synchronized
    fun addDeviceMessage(account: String, deviceId: String, message: String, messageType: String = "text",
                         title: String? = null, alertKey: String? = null, language: String? = null): Long {
        val uid = userId(account) ?: throw IllegalArgumentException("no account $account")
        val d = devices[deviceId]
        val name = d?.info?.let { str(it, "device_name") } ?: ""
        val content = JSONObject().put("device_id", deviceId).put("device_name", name).put("message_type", messageType)
            .put("message", message).put("created_time", SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(now()))
        d?.let { content.put("model_id", it.info.optInt("model_id").toString()).put("manufacturer_id", it.info.optInt("manufacturer_id").toString()) }
        alertKey?.let { content.put("alert_key", it) }
        val m = Message(nextId++, uid, messageJson(title ?: name, message, content.toString(), language), null)
        messages += m
        return m.id
    }

    /** A broadcast to every user: type is text, html or link, data its text, HTML or URL. */
    @JvmOverloads
    @Synchronized
    fun addBroadcast(title: String, type: String, data: String, shortDesc: String = title,
                     appName: String? = null, language: String? = null): Long {
        val content = JSONObject().put("type", type).put("data", data).toString()
        val m = Message(nextId++, null, messageJson(title, shortDesc, content, language), appName)
        broadcasts += m
        return m.id
    }

    /** A map that the robot uploaded: the occupancy grid bytes and its geometry. */
    @JvmOverloads
    @Synchronized
    fun addMap(deviceId: String, mapId: String, dimensionX: Int, dimensionY: Int, resolution: Float, realX: Float,
               realY: Float, data: ByteArray, dockX: Float = 0f, dockY: Float = 0f) {
        val pose = JSONObject().put("x", dockX.toDouble()).put("y", dockY.toDouble()).put("z", 0).put("yaw", 0)
            .put("roll", 0).put("pitch", 0)
        val j = JSONObject().put("map_id", mapId).put("kind", "explorer").put("type", "grid").put("size", data.size)
            .put("resource_key", "maps/$deviceId/$mapId").put("checksum", md5(data))
            .put("realX", realX.toDouble()).put("realY", realY.toDouble())
            .put("resolutionX", resolution.toDouble()).put("resolutionY", resolution.toDouble())
            .put("dimensionX", dimensionX).put("dimensionY", dimensionY).put("dock_pose", pose)
            .put("created", iso(now())).put("last_updated", iso(now()))
        maps[mapId] = MapRecord(deviceId, j, data)
    }

    /**
     * A cleaning record that the robot reported; its result holds the map (if any) and the path.
     * status is Finished, Stopped or Running. Returns the task id.
     */
    @JvmOverloads
    @Synchronized
    fun addTask(deviceId: String, areaSquare: Double, durationMs: Long, task: String = "SweepAction",
                status: String = "Finished", mapId: String? = null, pathPoints: List<FloatArray>? = null): String {
        val d = devices[deviceId] ?: throw IllegalArgumentException("no device $deviceId")
        var result: String? = null
        val map = mapId?.let { maps[it] ?: throw IllegalArgumentException("no map $it") }
        if (map != null) {
            val r = JSONObject().put("explorer_map", map.json).put("dock_pose", map.json.get("dock_pose"))
            pathPoints?.let { pts ->
                r.put("robotrack", JSONObject().put("path_points", JSONArray(pts.map { p -> JSONArray(p.map { it.toDouble() }) })))
            }
            result = Base64.getEncoder().encodeToString(r.toString().toByteArray(Charsets.UTF_8))
        }
        val end = now()
        val t = Task(UUID.randomUUID().toString(), task, status.lowercase().replaceFirstChar { it.uppercase() }, "manual",
            end - durationMs, end, areaSquare, durationMs, result)
        d.tasks += t
        return t.id
    }

    @JvmOverloads
    @Synchronized
    fun addVoice(modelId: Int, manufacturerId: Int, name: String, language: String, data: ByteArray,
                 gender: String = "FEMALE", version: Int = 1, modelName: String = "", manufacturerName: String = ""): String {
        val id = UUID.randomUUID().toString()
        files["voice-$id.bin"] = data
        voices += JSONObject().put("voice_id", id).put("voice_name", name).put("checksum", md5(data)).put("size", data.size)
            .put("gender", gender).put("language", language).put("model_id", modelId).put("model_name", modelName)
            .put("manufacturer_id", manufacturerId).put("manufacturer_name", manufacturerName).put("version", version)
            .put("created", iso(now())).put("last_updated", iso(now()))
        return id
    }

    @JvmOverloads
    @Synchronized
    fun addFirmware(modelId: Int, manufacturerId: Int, version: String, data: ByteArray, brief: String = "",
                    published: Boolean = true, model: String = "", manufacturer: String = ""): String {
        val id = UUID.randomUUID().toString()
        files["fw-$id.bin"] = data
        firmwares += JSONObject().put("firmware_id", id).put("manufacturer", manufacturer).put("manufacturer_id", manufacturerId)
            .put("model", model).put("model_id", modelId).put("firmware", version).put("download_link", baseUrl + "downloads/fw-$id.bin")
            .put("checksum", md5(data)).put("brief", brief).put("published", published).put("date", iso(now()))
        return id
    }

    /** Publishes a version of the app; its APK is served at the download link. */
    @JvmOverloads
    @Synchronized
    fun addAppVersion(appName: String, versionName: String, versionCode: Int, apk: ByteArray,
                      leastSupportedName: String = "0", leastSupportedCode: Int = 0, brief: String = "") {
        val file = "$appName-$versionCode.apk"
        files[file] = apk
        appVersions += JSONObject().put("app_id", appName).put("developer", "").put("platform", "android")
            .put("version_name", versionName).put("version_code", versionCode)
            .put("least_supported_version_name", leastSupportedName).put("least_supported_version_code", leastSupportedCode)
            .put("download_link", baseUrl + "downloads/$file").put("checksum", md5(apk)).put("brief", brief)
            .put("retired", false).put("release_date", iso(now())).put("create_date", iso(now()))
    }

    /** Withdraws every published version of the app (a test's clean-up). */
    @Synchronized
    fun removeAppVersions(appName: String) {
        appVersions.removeIf { it.getString("app_id") == appName }
    }

    /** The push registrations (device tokens) that the app uploaded for a user. */
    @Synchronized
    fun pushTokens(account: String): List<String> =
        pushInfos[userId(account)]?.map { it.optString("device_token") } ?: emptyList()

    // ---- HTTP ----

    private fun serve(ex: HttpExchange, table: List<Route>) {
        val reply = try {
            val body = ex.requestBody.readBytes()
            synchronized(this) { dispatch(ex, table, body) }
        } catch (f: Fail) {
            Reply(f.status, f.json.toString().toByteArray())
        } catch (e: JSONException) {
            Reply(400, JSONObject().put("code", 40001).put("message", "Message not readable: ${e.message}").toString().toByteArray())
        } catch (e: Exception) {
            Reply(500, JSONObject().put("message", e.toString()).toString().toByteArray())
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        if (ex.requestMethod == "HEAD" || reply.body.isEmpty()) {
            ex.sendResponseHeaders(reply.status, -1)
        } else {
            ex.responseHeaders.add("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.status, reply.body.size.toLong())
            ex.responseBody.write(reply.body)
        }
        ex.close()
    }

    private fun dispatch(ex: HttpExchange, table: List<Route>, body: ByteArray): Reply {
        val path = ex.requestURI.rawPath
        var known = false
        for (r in table) {
            val m = r.regex.matchEntire(path) ?: continue
            known = true
            if (r.method != ex.requestMethod) continue
            val groups = m.groupValues.drop(1).map { decode(it) }
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
                .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
            val uid = authorize(ex, r.tier)
            return when (val out = r.handler(Call(groups, query, body, uid))) {
                is Reply -> out
                is JSONObject, is JSONArray -> Reply(200, out.toString().toByteArray())
                is ByteArray -> Reply(200, out, "application/octet-stream")
                else -> Reply(200, "{}".toByteArray())
            }
        }
        if (known) fail(405, message = "Method not allowed")
        fail(404, message = "Not Found")
    }

    /** Returns the user id of a user token, null for client credentials or no token. */
    private fun authorize(ex: HttpExchange, tier: Tier): String? {
        val auth = ex.requestHeaders.getFirst("Authorization") ?: ""
        when (tier) {
            Tier.NONE -> return null
            Tier.BASIC -> {
                // Any header that starts with "Basic " passes, because the client id and secret
                // are never read. A real OAuth 2.0 server authenticates the client and turns away
                // credentials it does not know, so token, revoke and client_credentials calls can
                // succeed here where the real cloud would refuse them.
                if (!auth.startsWith("Basic ")) fail(401, error = "unauthorized", description = "Full authentication is required to access this resource")
                return null
            }
            else -> {
                val t = tokens[auth.substringAfter(' ', "")]
                if (!auth.lowercase().startsWith("bearer ") || t == null || t.expires <= now()) {
                    fail(401, error = "invalid_token", description = "Invalid access token")
                }
                if (tier == Tier.USER && t.userId == null) fail(403, error = "access_denied", description = "Access is denied")
                return t.userId
            }
        }
    }

    private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

    private fun fail(status: Int, code: Int = 0, message: String = "", error: String? = null, description: String? = null): Nothing {
        val j = JSONObject().put("message", message)
        if (code != 0) j.put("code", code)
        error?.let { j.put("error", it) }
        description?.let { j.put("error_description", it) }
        throw Fail(status, j)
    }

    private fun route(table: MutableList<Route>, method: String, path: String, tier: Tier, handler: (Call) -> Any?) {
        table += Route(method, Regex(path.replace("{}", "([^/]+)")), tier, handler)
    }

    private fun routes() {
        val a = apiRoutes
        // OAuth
        route(a, "POST", "/oauth/token", Tier.BASIC) { grant(form(it.body)) }
        route(a, "POST", "/oauth/revoke", Tier.BASIC) { c ->
            tokens.remove(form(c.body)["token"])?.refresh?.let { refreshTokens.remove(it) }
            null
        }
        route(a, "POST", "/oauth/wechat/auth_code", Tier.BASIC) { wechat(it.q("code") ?: "") }
        // users
        route(a, "GET", "/api/users/me", Tier.USER) { publicUser(users[it.uid]!!) }
        route(lambdaRoutes, "GET", "/api/users/me/properties", Tier.USER) { JSONObject(userProperties[it.uid] ?: emptyMap<String, String>()) }
        route(a, "GET", "/api/users", Tier.ANY) { c ->
            publicUser(findUser(c.q("account") ?: "") ?: fail(404, 2400, "User not found"))
        }
        route(a, "HEAD", "/api/users", Tier.ANY) { c ->
            val u = findUser(c.q("account") ?: "")
            Reply(200, ByteArray(0), headers = if (u != null) mapOf("DORRINIA-USER-ID" to u.getString("user_id")) else emptyMap())
        }
        route(a, "POST", "/api/users/token", Tier.ANY) { tokenBySms(it.json()) }
        route(a, "POST", "/api/users/account", Tier.ANY) { c -> register(c.json(), c.q("activated"), c.q("lang"), true) }
        route(a, "POST", "/api/users", Tier.ANY) { c -> register(c.json(), c.q("activated"), c.q("lang"), false) }
        route(a, "GET", "/api/users/{}", Tier.ANY) { publicUser(user(it.groups[0])) }
        route(a, "PUT", "/api/users/{}/password", Tier.ANY) { c ->
            val u = user(c.groups[0])
            val body = c.json()
            if (!pinMatches(u, str(body, "pin"))) fail(400, pinError(u), "Invalid pin")
            val pwd = str(body, "password") ?: fail(400, 4000, "Password required")
            u.put("password", pwd).put("last_updated", iso(now()))
            consumeCodes(u)
            publicUser(u)
        }
        route(a, "PUT", "/api/users/{}/status", Tier.ANY) { c ->
            val u = user(c.groups[0])
            val pin = c.q("pin")
            when {
                pin != null -> {
                    if (!pinMatches(u, pin)) fail(400, pinError(u), "Invalid pin")
                    consumeCodes(u)
                    u.put("enabled", true)
                }
                c.q("enabled") != null -> u.put("enabled", c.q("enabled") == "true")
                else -> fail(400, 4000, "pin or enabled required")
            }
            u.put("last_updated", iso(now()))
            publicUser(u)
        }
        route(a, "PUT", "/api/users/{}", Tier.USER) { c ->
            val u = user(c.groups[0])
            if (c.uid != c.groups[0]) fail(403, 1400, "Invalid user id")
            val body = c.json()
            checkGender(body)
            for (k in body.keys()) if (k !in setOf("user_id", "account", "enabled", "roles", "type", "pin", "created", "last_updated")) u.put(k, body.get(k))
            u.put("last_updated", iso(now()))
            publicUser(u)
        }
        route(a, "DELETE", "/api/users/{}", Tier.USER) { c ->
            if (c.uid != c.groups[0]) fail(403, 1400, "Invalid user id")
            deleteUser(c.groups[0])
            null
        }
        // verification
        route(a, "GET", "/api/sms/{}", Tier.ANY) { c ->
            val phone = c.groups[0]
            if (!Regex("\\+?[0-9]{5,15}").matches(phone)) fail(400, message = "Failed to send verification code")
            limitSends(phone)
            // No text message is sent: the code is only stored in smsCodes, where tests read it
            // through lastSmsCode, whereas a real verification service delivers it to the phone.
            smsCodes[phone] = code()
            null
        }
        route(a, "GET", "/api/check-pin/{}/{}", Tier.ANY) { c ->
            if (smsCodes[c.groups[0]] == null || smsCodes[c.groups[0]] != c.groups[1]) fail(400, 2401, "Invalid pin")
            null
        }
        route(a, "GET", "/api/email", Tier.ANY) { c ->
            val u = findUser(c.q("account") ?: "") ?: fail(404, 2400, "User not found")
            limitSends(u.getString("user_id"))
            // No e-mail is sent: the code is only stored in emailCodes under the user id, where
            // tests read it through lastEmailCode, instead of being mailed to the account.
            emailCodes[u.getString("user_id")] = code()
            null
        }
        // app version and downloads
        route(a, "GET", "/api/apps/latest", Tier.ANY) { c ->
            appVersions.filter { it.getString("app_id") == c.q("app_name") && it.getString("platform") == (c.q("platform") ?: "android") }
                .maxByOrNull { it.getInt("version_code") } ?: fail(404, 8400, "Mobile app not found")
        }
        route(a, "GET", "/downloads/{}", Tier.NONE) { files[it.groups[0]] ?: fail(404, message = "Not Found") }
        // devices
        route(a, "GET", "/api/devices", Tier.USER) { c ->
            var list = devices.values.filter { it.ownerId == c.uid || c.uid in it.users || c.uid in it.trials }
                .sortedBy { it.info.optString("created") }
            if (c.q("direction") == "desc") list = list.reversed()
            page(list.map { deviceJson(it, c.uid!!, c.q("with_users") == "true") }, c.q("page")?.toInt() ?: 0, c.q("size")?.toInt() ?: 0)
        }
        route(a, "GET", "/api/devices/{}/properties", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!)
            JSONObject().put("device_id", d.id).put("properties", JSONObject(d.props as Map<*, *>))
        }
        route(a, "PUT", "/api/devices/{}/properties", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!, member = true)
            c.json().optJSONObject("properties")?.let { p -> p.keys().forEach { d.props[it] = p.getString(it) } }
            d.info.put("last_updated", iso(now()))
            JSONObject().put("device_id", d.id).put("properties", JSONObject(d.props as Map<*, *>))
        }
        route(a, "DELETE", "/api/devices/{}/properties/{}", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!, member = true)
            d.props.remove(c.groups[1])
            JSONObject().put("device_id", d.id).put("properties", JSONObject(d.props as Map<*, *>))
        }
        route(a, "DELETE", "/api/devices/{}/users/{}", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!)
            val target = c.groups[1]
            if (c.uid != d.ownerId && c.uid != target) fail(403, 4403, "Device access denied")
            if (target == d.ownerId) unbind(d) else if (d.users.remove(target) || d.trials.remove(target) != null) Unit
            else fail(404, 1400, "Invalid user id")
            null
        }
        route(a, "GET", "/api/devices/{}/flashes", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!)
            // Newest first: the app offers the list's first entry.
            JSONArray(firmwares.filter { it.getInt("model_id") == d.info.optInt("model_id") && it.getInt("manufacturer_id") == d.info.optInt("manufacturer_id") }
                .sortedWith { x, y -> versionOrder(y.getString("firmware"), x.getString("firmware")) })
        }
        route(a, "GET", "/api/devices/{}/scheduled-tasks", Tier.USER) { JSONArray(device(it.groups[0], it.uid!!).schedules) }
        route(a, "POST", "/api/devices/{}/scheduled-tasks", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!, member = true)
            val t = schedule(c.json(), d, null)
            t.put("scheduled_task_id", UUID.randomUUID().toString()).put("version", 0)
            d.schedules += t
            t
        }
        route(a, "PUT", "/api/devices/{}/scheduled-tasks/{}", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!, member = true)
            val old = d.schedules.find { it.getString("scheduled_task_id") == c.groups[1] } ?: fail(404, 9400, "Scheduled task not found")
            val t = schedule(c.json(), d, old)
            t.put("scheduled_task_id", c.groups[1]).put("version", old.optInt("version") + 1)
            d.schedules[d.schedules.indexOf(old)] = t
            t
        }
        route(a, "DELETE", "/api/devices/{}/scheduled-tasks/{}", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!, member = true)
            if (!d.schedules.removeIf { it.getString("scheduled_task_id") == c.groups[1] }) fail(404, 9400, "Scheduled task not found")
            null
        }
        route(a, "GET", "/api/devices/{}/tasks", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!)
            val kinds = c.q("task")?.split(',')
            val states = c.q("status")?.split(',')?.map { it.lowercase() }
            var list = d.tasks.asReversed().filter { (kinds == null || it.task in kinds) && (states == null || it.status.lowercase() in states) }
                .sortedByDescending { it.finished }
            if (c.q("direction") == "asc") list = list.reversed()
            c.q("size")?.toInt()?.takeIf { it > 0 }?.let { list = list.take(it) }
            JSONArray(list.map { taskJson(it, c.q("with_result") != "false") })
        }
        route(a, "GET", "/api/devices/{}/tasks/{}", Tier.USER) { c -> taskJson(task(c), true) }
        route(a, "GET", "/api/devices/{}", Tier.USER) { c ->
            devices[c.groups[0]]?.let { if (it.ownerId == null) it.ownerId = c.uid }
            deviceJson(device(c.groups[0], c.uid!!), c.uid, c.q("with_users") == "true")
        }
        route(a, "PUT", "/api/devices/{}", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!, member = true)
            val body = c.json()
            for (k in body.keys()) when (k) {
                "properties" -> body.getJSONObject(k).let { p -> p.keys().forEach { d.props[it] = p.getString(it) } }
                "device_id", "device_users", "owner_id", "owner_display_name", "is_trial", "expiration", "is_expired",
                "authorities", "created", "last_updated" -> {}
                else -> d.info.put(k, body.get(k))
            }
            d.info.put("last_updated", iso(now()))
            deviceJson(d, c.uid, false)
        }
        route(a, "GET", "/api/voices", Tier.USER) { c ->
            val list = voices.filter { it.getInt("model_id").toString() == c.q("model_id") && it.getInt("manufacturer_id").toString() == c.q("manufacturer_id") }
                .sortedByDescending { it.getString("last_updated") }
            page(list, c.q("page")?.toInt() ?: 0, c.q("size")?.toInt() ?: 20)
        }
        route(a, "PUT", "/api/image2path", Tier.USER) { imageToPath(it.body) }
        // invitations
        route(a, "GET", "/api/invitations/devices/{}", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!, member = true)
            invitationList(invitations.filter { it.deviceId == d.id }, c.q("status"))
        }
        route(a, "GET", "/api/invitations", Tier.USER) { c -> invitationList(invitations.filter { it.inviteeId == c.uid }, c.q("status")) }
        route(a, "PUT", "/api/invitations/devices/{}/users/{}", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!, owner = true)
            val invitee = c.groups[1]
            if (invitee !in users || invitee == d.ownerId || invitee in d.users) fail(400, 12400, "Invalid invitee")
            val open = invitations.find { it.deviceId == d.id && it.inviteeId == invitee && it.status == "INVITED" }
            if (open != null) open.updated = now() else invitations += Invitation(d.id, invitee, "INVITED", now())
            null
        }
        route(a, "POST", "/api/invitations/devices/{}/users/{}", Tier.USER) { c ->
            val inv = openInvitation(c)
            if (c.uid != inv.inviteeId) fail(403, 4403, "Device access denied")
            inv.status = "ACCEPTED"
            inv.updated = now()
            devices[inv.deviceId]!!.users += inv.inviteeId
            null
        }
        route(a, "DELETE", "/api/invitations/devices/{}/users/{}", Tier.USER) { c ->
            val inv = openInvitation(c)
            inv.status = when (c.uid) {
                inv.inviteeId -> "REJECTED"
                devices[inv.deviceId]!!.ownerId -> "DISMISSED"
                else -> fail(403, 4403, "Device access denied")
            }
            inv.updated = now()
            null
        }
        // maps
        route(a, "GET", "/api/maps/{}/binary", Tier.USER) { c -> map(c).data }
        route(a, "GET", "/api/maps/{}", Tier.USER) { c -> map(c).json }
        // push registration
        route(a, "PUT", "/api/notifications/users/{}", Tier.ANY) { c ->
            val info = c.json()
            val list = pushInfos.getOrPut(user(c.groups[0]).getString("user_id")) { ArrayList() }
            list.removeIf { it.optString("device_token") == info.optString("device_token") }
            list += info
            null
        }
        route(a, "DELETE", "/api/notifications/users/{}", Tier.ANY) { c ->
            val token = c.json().optString("device_token")
            pushInfos[user(c.groups[0]).getString("user_id")]?.removeIf { it.optString("device_token") == token }
            null
        }
        // messages
        route(a, "GET", "/api/messages/broadcasts", Tier.USER) { c ->
            val list = broadcasts.filter { c.uid !in it.deletedBy && (it.appName == null || it.appName == c.q("app_name")) }
                .sortedByDescending { it.id }.map { messageOut(it, c.uid in it.readBy) }
            page(list, c.q("page")?.toInt() ?: 0, c.q("size")?.toInt() ?: 0)
        }
        route(a, "GET", "/api/messages", Tier.USER) { c ->
            val lang = c.q("lang") ?: ""
            val list = messages.filter { m ->
                m.userId == c.uid && (str(m.json, "language")?.let { lang.startsWith(it, ignoreCase = true) } ?: true)
            }.sortedByDescending { it.id }.map { messageOut(it, it.read) }
            page(list, c.q("page")?.toInt() ?: 0, c.q("size")?.toInt() ?: 0)
        }
        route(a, "PUT", "/api/messages/broadcasts", Tier.USER) { c ->
            val mine = broadcasts.filter { c.uid !in it.deletedBy }
            markRead(c, mine) { m, read -> if (read) m.readBy += c.uid!! else m.readBy -= c.uid!! }
        }
        route(a, "PUT", "/api/messages", Tier.USER) { c ->
            markRead(c, messages.filter { it.userId == c.uid }) { m, read -> m.read = read }
        }
        route(a, "DELETE", "/api/messages/broadcasts", Tier.USER) { c ->
            val ids = ids(c.json(), "broadcasts") + ids(c.json(), "messages")
            broadcasts.filter { it.id in ids }.forEach { it.deletedBy += c.uid!! }
            null
        }
        route(a, "DELETE", "/api/messages", Tier.USER) { c ->
            val ids = ids(c.json(), "messages") + ids(c.json(), "broadcasts")
            messages.removeIf { it.userId == c.uid && it.id in ids }
            null
        }
        route(a, "PUT", "/api/messages/broadcasts/{}", Tier.USER) { c ->
            val m = broadcasts.find { it.id.toString() == c.groups[0] && c.uid !in it.deletedBy } ?: fail(404, message = "Message not found")
            if (c.q("read") != "false") m.readBy += c.uid!! else m.readBy -= c.uid!!
            null
        }
        route(a, "PUT", "/api/messages/{}", Tier.USER) { c ->
            val m = messages.find { it.id.toString() == c.groups[0] && it.userId == c.uid } ?: fail(404, message = "Message not found")
            m.read = c.q("read") != "false"
            null
        }
        // supplies
        route(a, "GET", "/api/supplies/devices/{}", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!)
            val stats = JSONArray()
            SUPPLIES.forEachIndexed { i, (name, hours) ->
                val used = d.tasks.filter { it.status != "Running" && it.finished > d.supplyReset[i] }.sumOf { it.duration }
                stats.put(JSONObject().put("category", JSONObject().put("category_id", i + 1).put("name", name))
                    .put("supply", JSONObject().put("supply_id", i + 1).put("name", name).put("duration", hours * 3_600_000L)
                        .put("usage_time", used).put("created", iso(d.supplyReset[i]))))
            }
            JSONObject().put("stats", stats)
        }
        route(a, "POST", "/api/supplies/devices/{}/categories/{}", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!, member = true)
            val i = (c.groups[1].toIntOrNull() ?: 0) - 1
            if (i !in SUPPLIES.indices) fail(404, message = "Supply category not found")
            d.supplyReset[i] = now()
            null
        }
        // sweeps
        route(a, "GET", "/api/sweeps/devices/{}/tasks/{}", Tier.USER) { c ->
            val t = task(c)
            JSONObject().put("area_square", t.area).put("duration", t.duration).put("task_id", t.id).put("last_updated", iso(t.finished))
        }
        route(a, "GET", "/api/sweeps/devices/{}", Tier.USER) { c ->
            val done = device(c.groups[0], c.uid!!).tasks.filter { it.status != "Running" }
            JSONObject().put("total_area_squre", done.sumOf { it.area }).put("total_duration", done.sumOf { it.duration })
                .put("sweep_count", done.size)
        }
        // trials
        route(a, "GET", "/api/trials/devices/{}:share", Tier.USER) { c -> device(c.groups[0], c.uid!!).trial ?: JSONObject() }
        route(a, "POST", "/api/trials/devices/{}:share", Tier.USER) { c ->
            val d = device(c.groups[0], c.uid!!, owner = true)
            val cfg = d.trial ?: JSONObject().put("authorities", JSONArray().put("VIEW")).put("max_trial_users", 5)
                .put("start_minute_of_day", 0).put("end_minute_of_day", 1440).put("expiration_in_minutes", 30)
            val body = c.json()
            body.keys().forEach { cfg.put(it, body.get(it)) }
            d.trial = cfg
            null
        }
        route(a, "DELETE", "/api/trials/devices/{}:share", Tier.USER) { c ->
            val d = devices[c.groups[0]] ?: fail(404, 4400, "Device not found")
            when (c.uid) {
                d.ownerId -> { d.trial = null; d.trials.clear() }
                in d.trials -> d.trials.remove(c.uid)
                else -> fail(403, 4403, "Device access denied")
            }
            null
        }
        route(a, "POST", "/api/trials/devices/{}:trial", Tier.USER) { c ->
            val d = devices[c.groups[0]] ?: fail(404, 4400, "Device not found")
            val cfg = d.trial ?: fail(400, 4403, "Device is not offered for trial")
            if (c.uid == d.ownerId || c.uid in d.users) fail(400, 4403, "Already a user of the device")
            val cal = Calendar.getInstance()
            val minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
            val start = cfg.optInt("start_minute_of_day")
            val end = cfg.optInt("end_minute_of_day", 1440)
            val open = if (start <= end) minute in start until end else minute >= start || minute < end
            if (!open) fail(400, message = "Device ${d.id} is not allowed to trial at current time")
            val active = d.trials.filter { it.value > now() && it.key != c.uid }.size
            if (active >= cfg.optInt("max_trial_users", 1)) fail(400, message = "Too many trial users")
            d.trials[c.uid!!] = now() + cfg.optInt("expiration_in_minutes", 30) * 60_000L
            null
        }
        route(a, "GET", "/api/trials/devices", Tier.USER) { c ->
            JSONArray(devices.values.filter { it.trial != null && it.ownerId != null && it.ownerId != c.uid }.map { d ->
                val cfg = d.trial!!
                val j = JSONObject().put("device_id", d.id).put("device_name", d.info.optString("device_name", ""))
                    .put("manufacturer", d.info.optString("manufacturer")).put("manufacturer_id", d.info.optInt("manufacturer_id"))
                    .put("model", d.info.optString("model")).put("model_id", d.info.optInt("model_id"))
                    .put("owner_id", d.ownerId).put("owner_display_name", displayName(d.ownerId))
                    .put("properties", JSONObject(d.props as Map<*, *>)).put("current_trial_users", d.trials.values.count { it > now() })
                cfg.keys().forEach { j.put(it, cfg.get(it)) }
                j
            })
        }
        route(a, "GET", "/api/trials/devices/{}", Tier.USER) { c ->
            val d = devices[c.groups[0]] ?: fail(404, 4400, "Device not found")
            val until = d.trials[c.uid]
            JSONObject().put("is_device_user", c.uid == d.ownerId || c.uid in d.users).put("is_trial", until != null)
                .put("is_expired", until != null && until <= now()).put("expiration", until?.let { iso(it) } ?: "")
                .put("authorities", if (until != null) d.trial?.optJSONArray("authorities") ?: JSONArray() else JSONArray())
        }
    }

    // ---- accounts and tokens ----

    // Wall-clock time as the app reads it (Date, Calendar): under Robolectric a direct
    // System.currentTimeMillis() call would read the paused test clock instead.
    private fun now() = Date().time

    private fun versionOrder(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 }.compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }

    private fun iso(ms: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(ms)

    private fun str(j: JSONObject, k: String): String? = if (j.isNull(k)) null else j.optString(k)

    private fun code() = String.format(Locale.US, "%06d", random.nextInt(1_000_000))

    private fun md5(data: ByteArray) = MessageDigest.getInstance("MD5").digest(data).joinToString("") { "%02x".format(it) }

    private fun form(body: ByteArray): Map<String, String> = String(body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun findUser(name: String): JSONObject? = if (name.isBlank()) null else users.values.find {
        it.optString("account").equals(name, true) || str(it, "phone") == name || str(it, "email")?.equals(name, true) == true
    }

    private fun user(id: String): JSONObject = users[id] ?: fail(404, 2400, "User not found")

    private fun publicUser(u: JSONObject): JSONObject = JSONObject(u.toString()).apply { remove("password"); remove("pin") }

    private fun displayName(id: String?): String = users[id]?.let { str(it, "display_name") ?: it.optString("account") } ?: ""

    private fun createUser(u: JSONObject, id: String = UUID.randomUUID().toString()): String {
        u.put("user_id", id).put("created", iso(now())).put("last_updated", iso(now()))
        users[id] = u
        return id
    }

    private fun checkGender(body: JSONObject) {
        str(body, "gender")?.let { if (it !in setOf("MALE", "FEMALE", "UNKNOWN")) fail(400, 2406, "Invalid gender") }
    }

    private fun issue(userId: String?): JSONObject {
        val refresh = userId?.let { id -> refreshTokens.entries.find { it.value == id }?.key ?: UUID.randomUUID().toString().also { refreshTokens[it] = id } }
        val t = Token(UUID.randomUUID().toString(), refresh, userId, now() + tokenSeconds * 1000L)
        tokens[t.access] = t
        val j = JSONObject().put("access_token", t.access).put("token_type", "bearer").put("expires_in", tokenSeconds)
            .put("scope", "read write")
        refresh?.let { j.put("refresh_token", it) }
        return j
    }

    private fun grant(f: Map<String, String>): JSONObject = when (f["grant_type"]) {
        "password" -> {
            val u = findUser(f["username"] ?: "") ?: fail(401, error = "unauthorized", description = "User not found")
            if (u.optString("password") != f["password"]) fail(400, error = "invalid_grant", description = "Bad credentials")
            if (!u.optBoolean("enabled")) fail(400, error = "invalid_grant", description = "User is disabled")
            issue(u.getString("user_id"))
        }
        "client_credentials" -> issue(null)
        "refresh_token" -> {
            val id = refreshTokens[f["refresh_token"]]
            if (id == null || users[id] == null) fail(400, error = "invalid_grant", description = "Invalid refresh token: ${f["refresh_token"]}")
            if (!users[id]!!.optBoolean("enabled")) fail(400, error = "invalid_grant", description = "User is disabled")
            issue(id)
        }
        else -> fail(400, error = "unsupported_grant_type", description = "Unsupported grant type: ${f["grant_type"]}")
    }

    private fun wechat(code: String): JSONObject {
        val w = wechatCodes.remove(code) ?: fail(400, error = "invalid_grant", description = "Invalid authorization code: $code")
        val j = JSONObject().put("nickname", w.nickname).put("union_id", w.unionId).put("gender", w.gender).put("language", "zh_CN")
        w.headImgUrl?.let { j.put("head_img_url", it) }
        val u = users.values.find { str(it, "union_id") == w.unionId && it.optBoolean("enabled") }
        if (u != null) issue(u.getString("user_id")).let { t -> t.keys().forEach { j.put(it, t.get(it)) } }
        return j
    }

    /** Phone plus SMS pin for a user token; a new phone becomes a new account (WeChat binding too). */
    private fun tokenBySms(body: JSONObject): JSONObject {
        val phone = str(body, "phone") ?: str(body, "account") ?: fail(400, 2405, "Invalid account")
        if (smsCodes[phone] == null || smsCodes[phone] != str(body, "pin")) fail(400, 2401, "Invalid pin")
        smsCodes.remove(phone)
        checkGender(body)
        var u = findUser(phone)
        if (u == null) {
            u = JSONObject()
            for (k in body.keys()) if (k !in setOf("user_id", "pin", "enabled", "created", "last_updated")) u.put(k, body.get(k))
            u.put("account", phone).put("phone", phone).put("enabled", true)
            if (!u.has("roles")) u.put("roles", JSONArray().put("USER"))
            createUser(u)
        } else {
            if (!u.optBoolean("enabled")) fail(400, error = "invalid_grant", description = "User is disabled")
            for (k in listOf("union_id", "head_img_url", "nickname")) str(body, k)?.let { u.put(k, it) }
        }
        return issue(u.getString("user_id"))
    }

    private fun register(body: JSONObject, activated: String?, lang: String?, byAccount: Boolean): JSONObject {
        val account = str(body, "account")?.takeIf { it.isNotBlank() } ?: fail(400, 2405, "Invalid account")
        if (findUser(account) != null) fail(400, 2407, "Account already exists")
        checkGender(body)
        val pin = str(body, "pin")
        if (pin != null && pin != smsCodes[account] && pin != str(body, "phone")?.let { smsCodes[it] }) fail(400, 2401, "Invalid pin")
        val enabled = pin != null || activated == "true" || (byAccount && activated != "false") || body.optBoolean("enabled")
        val u = JSONObject()
        for (k in body.keys()) if (k !in setOf("user_id", "pin", "enabled", "created", "last_updated")) u.put(k, body.get(k))
        u.put("enabled", enabled)
        lang?.let { u.put("language", it) }
        val id = createUser(u)
        if (pin != null) { smsCodes.remove(account); str(body, "phone")?.let { smsCodes.remove(it) } }
        if (!enabled) emailCodes[id] = code()
        return publicUser(u)
    }

    private fun pinMatches(u: JSONObject, pin: String?): Boolean = pin != null &&
        (pin == emailCodes[u.getString("user_id")] || pin == smsCodes[u.optString("account")] || pin == str(u, "phone")?.let { smsCodes[it] })

    /** A wrong e-mail code is a plain bad request (the app's e-mail screens read it so); a wrong SMS code is 2401. */
    private fun pinError(u: JSONObject): Int = if (emailCodes.containsKey(u.getString("user_id"))) 4000 else 2401

    private fun consumeCodes(u: JSONObject) {
        emailCodes.remove(u.getString("user_id"))
        smsCodes.remove(u.optString("account"))
        str(u, "phone")?.let { smsCodes.remove(it) }
    }

    private fun limitSends(key: String) {
        val times = sends.getOrPut(key) { ArrayList() }
        times.removeIf { it < now() - 86_400_000L }
        if (times.size >= 10) fail(400, 1300, "Verification codes sent too often")
        times += now()
    }

    private fun deleteUser(id: String) {
        users.remove(id)
        tokens.values.removeIf { it.userId == id }
        refreshTokens.values.removeIf { it == id }
        devices.values.filter { it.ownerId == id }.forEach { unbind(it) }
        devices.values.forEach { it.users.remove(id); it.trials.remove(id) }
        invitations.removeIf { it.inviteeId == id }
        messages.removeIf { it.userId == id }
        pushInfos.remove(id)
        userProperties.remove(id)
    }

    // ---- devices ----

    private fun device(id: String, uid: String, member: Boolean = false, owner: Boolean = false): Device {
        val d = devices[id] ?: fail(404, 4400, "Device not found")
        val allowed = when {
            owner -> uid == d.ownerId
            member -> uid == d.ownerId || uid in d.users
            else -> uid == d.ownerId || uid in d.users || uid in d.trials
        }
        if (!allowed) fail(403, 4403, "Device access denied")
        return d
    }

    private fun unbind(d: Device) {
        d.ownerId = null
        d.users.clear()
        d.trials.clear()
        d.trial = null
        d.props.clear()
        d.schedules.clear()
        invitations.removeIf { it.deviceId == d.id }
    }

    private fun deviceJson(d: Device, uid: String, withUsers: Boolean): JSONObject {
        val j = JSONObject(d.info.toString()).put("device_id", d.id).put("properties", JSONObject(d.props as Map<*, *>))
        d.ownerId?.let { j.put("owner_id", it).put("owner_display_name", displayName(it)) }
        val until = d.trials[uid]
        j.put("is_trial", until != null)
        if (until != null) {
            j.put("expiration", iso(until)).put("is_expired", until <= now())
                .put("authorities", d.trial?.optJSONArray("authorities") ?: JSONArray().put("VIEW"))
        }
        if (withUsers) {
            val list = JSONArray()
            (listOfNotNull(d.ownerId) + d.users).mapNotNull { users[it] }.forEach { u ->
                val du = JSONObject().put("user_id", u.getString("user_id")).put("account", u.optString("account"))
                    .put("owner", u.getString("user_id") == d.ownerId)
                for ((from, to) in listOf("display_name" to "display_name", "email" to "email", "phone" to "phone", "icon" to "icon")) {
                    str(u, from)?.let { du.put(to, it) }
                }
                list.put(du)
            }
            j.put("device_users", list)
        }
        return j
    }

    private fun page(items: List<JSONObject>, page: Int, size: Int): JSONObject {
        val n = items.size
        val s = if (size > 0) size else maxOf(n, 1)
        val from = minOf(page * s, n)
        val to = minOf(from + s, n)
        val pages = (n + s - 1) / s
        return JSONObject().put("content", JSONArray(items.subList(from, to))).put("totalElements", n).put("totalPages", pages)
            .put("size", s).put("number", page).put("first", page == 0).put("last", page >= pages - 1).put("numberOfElements", to - from)
    }

    /** Checks a scheduled task and refuses one that starts at the same time on a shared day. */
    private fun schedule(body: JSONObject, d: Device, old: JSONObject?): JSONObject {
        for (k in listOf("task", "start_date", "enabled", "repeat", "max_duration_in_minutes")) if (!body.has(k)) fail(400, 4000, "$k required")
        val t = JSONObject(body.toString()).put("last_updated", iso(now()))
        val clash = d.schedules.any { it !== old && overlaps(it, t) }
        if (clash) fail(409, 9401, "Scheduled task update conflict")
        return t
    }

    private fun overlaps(a: JSONObject, b: JSONObject): Boolean {
        if (!a.optBoolean("enabled") || !b.optBoolean("enabled")) return false
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        val ca = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val cb = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        try {
            ca.time = fmt.parse(a.getString("start_date"))!!
            cb.time = fmt.parse(b.getString("start_date"))!!
        } catch (e: Exception) {
            return false
        }
        if (ca.get(Calendar.HOUR_OF_DAY) != cb.get(Calendar.HOUR_OF_DAY) || ca.get(Calendar.MINUTE) != cb.get(Calendar.MINUTE)) return false
        val ra = a.optInt("repeat")
        val rb = b.optInt("repeat")
        if (ra == 0 && rb == 0) return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR)
        val da = if (ra == 0) 1 shl (ca.get(Calendar.DAY_OF_WEEK) - 1) else ra
        val db = if (rb == 0) 1 shl (cb.get(Calendar.DAY_OF_WEEK) - 1) else rb
        return da and db != 0
    }

    private fun task(c: Call): Task =
        device(c.groups[0], c.uid!!).tasks.find { it.id == c.groups[1] } ?: fail(404, 10400, "Task not found")

    private fun taskJson(t: Task, withResult: Boolean): JSONObject {
        val j = JSONObject().put("task_id", t.id).put("task", t.task).put("status", t.status).put("type", t.type)
            .put("started_time", iso(t.started)).put("finished_time", iso(t.finished)).put("created", iso(t.started))
            .put("last_updated", iso(t.finished))
        if (withResult && t.result != null) j.put("result", t.result)
        return j
    }

    private fun map(c: Call): MapRecord {
        val m = maps[c.groups[0]] ?: fail(404, 3401, "Map not found")
        device(m.deviceId, c.uid!!)
        return m
    }

    /** Traces the dark strokes of a drawing: each run of dark pixels on a sampled row becomes a line. */
    private fun imageToPath(body: ByteArray): JSONObject {
        val img = ImageIO.read(ByteArrayInputStream(body)) ?: fail(400, 4000, "Unreadable image")
        val lines = JSONArray()
        val step = maxOf(1, img.height / 64)
        for (y in 0 until img.height step step) {
            var start = -1
            for (x in 0..img.width) {
                val dark = x < img.width && img.getRGB(x, y).let { p ->
                    ((p shr 16 and 0xff) * 299 + (p shr 8 and 0xff) * 587 + (p and 0xff) * 114) / 1000 < 128
                }
                if (dark && start < 0) start = x
                if (!dark && start >= 0) {
                    lines.put(JSONArray().put(JSONArray().put(start).put(y)).put(JSONArray().put(x - 1).put(y)))
                    start = -1
                }
            }
        }
        return JSONObject().put("lines", lines)
    }

    // ---- invitations and messages ----

    private fun openInvitation(c: Call): Invitation =
        invitations.find { it.deviceId == c.groups[0] && it.inviteeId == c.groups[1] && it.status == "INVITED" }
            ?: fail(404, 12400, "Invitation not found")

    private fun invitationList(list: List<Invitation>, status: String?): JSONObject {
        val out = JSONArray()
        list.filter { status == null || it.status.equals(status, true) }.forEach { inv ->
            val d = devices[inv.deviceId] ?: return@forEach
            val j = JSONObject().put("device_id", d.id).put("device_model_id", d.info.optInt("model_id"))
                .put("device_manufacturer_id", d.info.optInt("manufacturer_id")).put("device_owner_id", d.ownerId ?: "")
                .put("device_owner_name", displayName(d.ownerId)).put("invitee_id", inv.inviteeId)
                .put("invitee_name", displayName(inv.inviteeId)).put("status", inv.status)
                .put("created", iso(inv.created)).put("last_updated", iso(inv.updated))
            str(d.info, "device_name")?.let { j.put("device_name", it) }
            out.put(j)
        }
        return JSONObject().put("invitations", out)
    }

    private fun messageJson(title: String, shortDesc: String, content: String, language: String?): JSONObject {
        val j = JSONObject().put("title", title).put("short_desc", shortDesc).put("content", content).put("created", iso(now()))
        language?.let { j.put("language", it) }
        return j
    }

    private fun messageOut(m: Message, read: Boolean): JSONObject = JSONObject(m.json.toString()).put("id", m.id).put("read", read)

    private fun ids(j: JSONObject, key: String): Set<Long> {
        val a = j.optJSONArray(key) ?: return emptySet()
        return (0 until a.length()).map { a.getLong(it) }.toSet()
    }

    private fun markRead(c: Call, mine: List<Message>, set: (Message, Boolean) -> Unit): Any? {
        if (c.q("all") == "true") {
            mine.forEach { set(it, c.q("read") != "false") }
        } else {
            val body = c.json()
            val read = ids(body, "read")
            val unread = ids(body, "unread")
            mine.forEach { if (it.id in read) set(it, true) else if (it.id in unread) set(it, false) }
        }
        return null
    }
}
