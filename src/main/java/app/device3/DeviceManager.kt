/*
 * Keeps one shared registry of device controllers and their local MQTT sessions, split into
 * account devices (devices, sessions) and local devices (localDevices, localSessions).
 * DeviceDiscovery reports resolved Bonjour records to onDeviceResolved, which opens or reuses a
 * session for an already registered device and records the address in connectingDevices.
 * onConnected then hands the connected session to the matching controller, and onDisconnected
 * forgets the address. Account devices enter through addDevice, updateDevice or syncDevices and
 * leave through removeDevice, syncDevices or disconnectAll. Most of these steps call
 * scheduleStopDiscovery, while setForeground and reconnectAll follow app visibility and network
 * availability.
 */
package app.device3

import alexa.NetworkMonitor
import android.annotation.SuppressLint
import app.command.ConnectionListener
import app.command.MqttClient
import app.command.MqttClientImpl
import app.context.UserRepository
import app.devices.DeviceRepository
import app.robot.BonjourDevice
import app.robot.DeviceDiscovery
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.mqttservice.MqttConnectionState
import com.dorrinia.android.robohome.BaseApplication
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import logging.Logger
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.TimeUnit

@SuppressLint("DefaultLocale")
class DeviceManager : DeviceDiscovery.DeviceFoundListener, ConnectionListener {
    /**
     * Account controllers keyed by device UUID; the reference can only be replaced here, but
     * callers can still change the map's contents.
     */
    var devices: MutableMap<UUID, DeviceController> = LinkedHashMap()
        private set
    /**
     * Local MQTT clients for account devices, under the same UUID keys as devices.
     */
    private val sessions: MutableMap<UUID, MqttClientImpl> = LinkedHashMap()
    /**
     * Last Bonjour record a connect was started for, per device; used to skip repeat connects to
     * the same IP and to reconnect in reconnectAll.
     */
    private val connectingDevices: MutableMap<UUID, BonjourDevice> = LinkedHashMap()

    /**
     * Filled only by addLocalDevice, which clears it first, so it holds at most one controller.
     */
    private val localDevices: MutableMap<UUID, DeviceController> = LinkedHashMap()
    private val localSessions: MutableMap<UUID, MqttClientImpl> = LinkedHashMap()
    /**
     * Network-availability subscription made in reconnectAll and disposed when going to the
     * background.
     */
    private var networkSubscription: Disposable? = null
    /**
     * Pending discovery restart; disposed before being replaced, so at most one is active.
     */
    private var scheduledStop: Disposable? = null

    init {
        // The weak reference lets discovery call back without owning the manager; the lazy
        // singleton keeps it alive.
        DeviceDiscovery.getInstance().listener = WeakReference(this)
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so only one instance is built and registered as
         * listener.
         */
        private val instanceLazy = lazy { DeviceManager() }
        fun getInstance(): DeviceManager = instanceLazy.value
    }

    /**
     * Removes and disconnects each listed session; ids without a session are skipped.
     */
    private fun closeSessions(uids: List<UUID>) {
        for (uid in uids) {
            val mqtt = sessions.remove(uid)
            mqtt?.disconnect()
        }
    }

    /**
     * A controller is chosen only when both a session and a controller exist under the device id,
     * checking account maps before local ones.
     */
    override fun onConnected(session: MqttClient) {
        if (session !is MqttClientImpl)
            return
        val controller = if (sessions[session.deviceId] != null && devices[session.deviceId] != null) {
            devices[session.deviceId]
        } else if (localSessions[session.deviceId] != null && localDevices[session.deviceId] != null) {
            localDevices[session.deviceId]
        } else {
            null
        }

        controller ?: return

        // Attaches only if the session is still connected when this callback runs.
        if (session.isConnected) {
            controller.attachLocalSession(session)
        }
    }

    override fun onDeviceResolved(device: BonjourDevice) {
        // While BrokerConnectionManager reports a connection, discovered devices are ignored.
        if (BrokerConnectionManager.isConnected()) {
            return
        }
        Logger.log("found device: ${device.deviceId}")
        Logger.log("contain device: ${devices.containsKey(device.deviceId)}, ${localDevices.containsKey(device.deviceId)}")
        // Only devices already registered as account or local devices get a session; any other
        // device on the network is ignored.
        if (!devices.containsKey(device.deviceId) && !localDevices.containsKey(device.deviceId))
            return

        val userId = UserRepository.getInstance().userId

        if (userId == null) {
            Logger.log("no user id")
            return
        }

        // Reuses an account session, then a local one; otherwise a new client is created and
        // stored in sessions.
        var session: MqttClientImpl? = null
        if (sessions.containsKey(device.deviceId)) {
            session = sessions[device.deviceId]
        } else if (localSessions.containsKey(device.deviceId)) {
            session = localSessions[device.deviceId]
        } else {
            session = MqttClientImpl(device.deviceId)
            sessions[device.deviceId] = session
        }

        // If the same device is seen again at the same IP with a connected session nothing
        // happens; a changed IP or a dropped session leads to a fresh connect.
        if (connectingDevices[device.deviceId] != null) {
            val connectingDevice = connectingDevices[device.deviceId]
            if (connectingDevice?.ip == device.ip && session?.isConnected == true) {
                Logger.log("device already connected")
                return
            }
        }

        // Recorded before connecting so onDisconnected and reconnectAll can find this address.
        connectingDevices[device.deviceId] = device

        // Passing this as listener routes the session's onConnected and onDisconnected back to
        // this manager.
        session?.connect(
            BaseApplication.globalContext,
            device.ip,
            device.port,
            device.deviceId.toString(),
            userId,
            device.deviceId.toString(),
            this
        )

        Logger.log("session connect: ${device.deviceId}")
    }

    override fun onDisconnected(intended: Boolean, session: MqttClient) {
        if (session is MqttClientImpl) {
            // Forgetting the address makes the next resolve of this device connect again.
            connectingDevices.remove(session.deviceId)
            scheduleStopDiscovery()
        }
    }

    /**
     * The first registration wins: a duplicate id keeps the existing controller. A malformed id
     * makes UUID.fromString throw IllegalArgumentException.
     */
    fun addDevice(device: DeviceMoshi, container: DeviceController) {
        val deviceDeviceId: UUID = UUID.fromString(device.deviceId)
        val deviceId: UUID = deviceDeviceId ?: return
        if (devices.containsKey(deviceId))
            return
        devices[deviceId] = container
        scheduleStopDiscovery()
    }

    /**
     * Stops monitoring before releasing controllers, then drops local devices and disconnects
     * every account session.
     */
    fun disconnectAll() {
        refreshAll()
        devices.values.map { controller -> controller.release() }
        devices.clear()
        clearLocalDevices()
        sessions.values.forEach {
            it.disconnect()
        }
        sessions.clear()
    }

    /**
     * Any previous local device and its session are torn down first; the new client is not
     * connected until discovery resolves the device.
     */
    fun addLocalDevice(device: DeviceMoshi): DeviceController {
        clearLocalDevices()
        val deviceId = UUID.fromString(device.deviceId)
        val controller = DeviceController(device)
        localDevices[deviceId] = controller
        localSessions[deviceId] = MqttClientImpl(deviceId)
        return controller
    }

    /**
     * Disconnects each local session and drops its connecting record before emptying both local
     * maps.
     */
    fun clearLocalDevices() {
        localSessions.values.forEach { session ->
            session.disconnect()
            if (connectingDevices.containsKey(session.deviceId)) {
                connectingDevices.remove(session.deviceId)
            }
        }
        localSessions.clear()
        localDevices.clear()
    }

    /**
     * Every account controller gets the flag; going to the background also stops network watching,
     * drops account sessions and stops discovery, while local sessions stay.
     */
    fun setForeground(foreground: Boolean) {
        devices.values.map { controller -> controller.setOnline(foreground) }
        if (!foreground) {
            networkSubscription?.dispose()
            sessions.values.forEach {
                it.disconnect()
            }
            DeviceDiscovery.getInstance().stopDiscovery()
            sessions.clear()
        }
    }

    // Stops discovery now and starts it again after two seconds.
    fun scheduleStopDiscovery() {
        // With no registered devices there is nothing to connect to, so discovery is left
        // unchanged.
        if (devices.isEmpty() && localDevices.isEmpty()) {
            return
        }
        DeviceDiscovery.getInstance().stopDiscovery()
        // Restarting the timer extends the window: calls at 0s and 1.5s restart discovery at 3.5s,
        // not at 2s.
        scheduledStop?.dispose()
        scheduledStop = Single.just(0)
            .delay(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = DisconnectOnResult, onError = DisconnectOnError)
    }

    /**
     * Looks only at account devices and returns null when the id is not registered; the caller
     * gets a weak reference to the controller.
     */
    fun getDeviceRef(device: DeviceMoshi): WeakReference<DeviceController>? {
        val deviceDeviceId: UUID = UUID.fromString(device.deviceId)
        val deviceId: UUID = deviceDeviceId ?: return null
        val controller = devices[deviceId]
        return controller?.let { WeakReference(it) }
    }

    fun getDeviceRefById(device: String): WeakReference<DeviceController>? {
        val deviceDeviceId: UUID = UUID.fromString(device)
        val deviceId: UUID = deviceDeviceId ?: return null
        val controller = devices[deviceId]
        return controller?.let { WeakReference(it) }
    }

    /**
     * Account sessions take precedence over local ones for the same id.
     */
    fun getSession(deviceId: UUID): MqttClientImpl? {
        return when {
            sessions.containsKey(deviceId) -> sessions[deviceId]
            localSessions.containsKey(deviceId) -> localSessions[deviceId]
            else -> null
        }
    }

    /**
     * Releases the controller only if one was registered under the id.
     */
    fun removeDevice(device: String) = devices.remove(UUID.fromString(device))?.let {
        it.release()
    }

    /**
     * Reconnects every controller, then re-runs connect for each recorded address whose account
     * session is DISCONNECTED, using an empty user id when none is stored; local sessions are not
     * looked up here.
     */
    fun reconnectAll() {
        devices.values.map { controller -> controller.reconnect() }
        for (entry in connectingDevices.entries) {
            val deviceId = entry.key
            val device = entry.value
            Logger.log("reconnect local: $deviceId")
            if (sessions[deviceId]?.state == MqttConnectionState.DISCONNECTED) {
                sessions[deviceId]?.let { session ->
                    session.connect(
                        BaseApplication.globalContext,
                        device.ip,
                        device.port,
                        deviceId.toString(),
                        UserRepository.getInstance().userId ?: "",
                        deviceId.toString(),
                        this
                    )
                }
            }
        }
        scheduleStopDiscovery()
        networkSubscription?.dispose()
        // Replaces any earlier subscription; each time the network reports available, the
        // discovery pause-and-restart runs again, and stream errors are swallowed.
        networkSubscription =
                NetworkMonitor.networkAvailableSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onNext = { if (it) scheduleStopDiscovery() },
                        onError = IgnoreError
                    )
    }

    /**
     * Stops monitoring on every account controller and returns the list of call results.
     */
    fun refreshAll() = devices.values.map { controller -> controller.stopMonitoring() }

    /**
     * Updates an existing controller in place or creates one; unlike addDevice it does not touch
     * discovery.
     */
    fun updateDevice(device: DeviceMoshi) {
        if (devices.containsKey(UUID.fromString(device.deviceId))) {
            devices[UUID.fromString(device.deviceId)]?.updateDevice(device)
        } else {
            val controller = DeviceController(device)
            devices[UUID.fromString(device.deviceId)] = controller
        }
    }

    /**
     * Example: old {A, B}, new {B, C}: A is released, loses its connecting record and session, B
     * is updated, C gets a new controller, then every controller has its timer disabled and
     * selected ones start the migration check.
     */
    fun syncDevices(newSet: Array<DeviceMoshi>) {
        val oldUUIDs = devices.map { it.key }
        val newUUIDs = newSet.map { UUID.fromString(it.deviceId) }
        // Both diffs are computed before any map is changed.
        val deleteUuids = oldUUIDs.filterTo(ArrayList()) {
            !newUUIDs.contains(it)
        }
        val newDevices = newSet.filterTo(ArrayList()) {
            !oldUUIDs.contains(UUID.fromString(it.deviceId))
        }

        deleteUuids.map {
            devices.remove(it)?.release()
            if (connectingDevices.containsKey(it)) {
                connectingDevices.remove(it)
            }
        }
        closeSessions(deleteUuids)

        // Runs before new controllers are added, so only devices that already existed receive
        // updateDevice.
        devices.forEach { entry ->
            val update = newSet.find { UUID.fromString(it.deviceId) == entry.key }
            if (update != null) {
                entry.value.updateDevice(update)
            }
        }
        newDevices.forEach {
            devices[UUID.fromString(it.deviceId)] = DeviceController(it)
        }
        devices.forEach {
            it.value.setTimerEnabled(false)
            if (DeviceRepository.getInstance().selectedDeviceIds.contains(it.key.toString())) {
                it.value.startMigrationCheck()
            }
        }

        scheduleStopDiscovery()
    }

    /**
     * Restart callbacks for the scheduleStopDiscovery timer; success and error both start
     * discovery again.
     */
    private object DisconnectOnError : Function1<Throwable, Unit> {
        override fun invoke(p1: Throwable) {
            DeviceDiscovery.getInstance().startDiscovery()
        }
    }

    private object DisconnectOnResult : Function1<Int, Unit> {
        override fun invoke(p1: Int) {
            DeviceDiscovery.getInstance().startDiscovery()
        }
    }

    /**
     * Supplying an explicit onError keeps RxJava from raising OnErrorNotImplementedException when
     * the network stream fails.
     */
    private object IgnoreError : Function1<Throwable, Unit> {
        override fun invoke(p1: Throwable) {
        }
    }

}
