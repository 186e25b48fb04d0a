/*
 * Keeps one robot vacuum's live state and sends it commands over MQTT. Incoming messages arrive
 * through attach() and update stateSubject, the current RobotStatus, and deviceState, a CacheData
 * of per-feature values and subjects that the UI observes; the listener held in viewRef is told
 * about each message. Outgoing commands go through resolveSession(), which uses the local session
 * while it is subscribed and the cloud broker session otherwise. stateHandler holds the active
 * RetryPolicy: ReconnectWatchdog in normal use, RebootController during a firmware update and
 * VacuumConnectionManager during a voice-pack update; their timeouts come back through
 * onFirmwareUpdateTimeout and onSpeechUpdateTimeout. The constructor connects to the broker for
 * the device's region, bind() and reconnect() handle subscription results and retries, and
 * release() tears everything down, including the CompositeDisposable that collects the timers and
 * requests started here.
 */
package app.device3

import ai.taldabex.android.vacuum.R
import app.activity.ActivityStack
import app.command.Binding
import app.command.SubscriptionListener
import app.cloud.CloudClient
import app.notification.SystemEventStore
import environment.Environment
import retrofit2.HttpException
import app.command.CloudMqttClient
import app.command.MqttClientImpl
import app.command.MqttRobotController
import app.context.UserRepository
import app.devices.DeviceRepository
import app.devices.FirmwareUpdater
import app.devices.RobotLinkManager
import app.devices.isSelectedDevice
import logging.Logger
import app.map2.Line
import app.map2.Location
import app.map2.MapPoint
import app.mqtt.model.BatteryPercentageMqttModel
import app.mqtt.model.ChildSafetyLockMqttModel
import app.mqtt.model.DeviceEventsMqttModel
import app.mqtt.model.DockPoseMqttModel
import app.mqtt.model.DrawingSweepAddMode
import app.mqtt.model.DrawingSweepTrackMqttModel
import app.mqtt.model.DyeingMapCommand
import app.mqtt.model.DyeingMapMqttModel
import app.mqtt.model.EntireExploreMapMqttModel
import app.mqtt.model.EntireSweepMapMqttModel
import app.mqtt.model.ExploreMapMqttModel
import app.mqtt.model.FirmwareInfoMqttModel
import app.mqtt.model.FirmwareProcessMqttModel
import app.mqtt.model.FirmwareUpgradeSuccessMqttModel
import app.mqtt.model.HelloMqttModel
import app.mqtt.model.ModelType
import app.mqtt.model.MopMode
import app.mqtt.model.MopModeMqttModel
import app.mqtt.model.MqttModel
import app.mqtt.model.NetworkInfoMqttModel
import app.mqtt.model.PoseMqttModel
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RoboTrackMqttModel
import app.mqtt.model.RobotStatus
import app.mqtt.model.SilenceModeMqttModel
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
import app.mqtt.model.VirtualWallsMqttModel
import app.mqtt.model.VoiceIdMqttModel
import app.mqtt.model.VoiceUpgradeProcessMqttModel
import app.mqtt.model.VoiceUpgradeSuccessMqttModel
import app.mqtt.model.VoiceVolumeMqttModel
import app.mqtt.model.WaterBoxMqttModel
import app.error.ErrorCode
import app.error.ApiException
import app.robot.BonjourDevice
import app.shortcut.ShortcutOperation
import app.shortcut.ShortcutQueue
import alexa.AlexaApi
import alexa.AppVersionConfig
import alexa.NetworkMonitor
import alexa.errorHandler as defaultErrorHandler
import app.version.VersionComparator
import com.dorrinia.android.common_models.enums.NotificationSystemEventKey
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.FirmwareMoshi
import com.dorrinia.android.common_models.moshi.SupplyCategoryMoshi
import com.dorrinia.android.common_models.moshi.SupplyDetailMoshi
import com.dorrinia.android.common_models.moshi.SupplyMoshi
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * One controller per device. It hands itself by WeakReference to every MqttRobotController, state
 * handler, RobotLinkManager and FirmwareUpdater it creates, and those objects call back into the
 * listener overrides below.
 */
@Suppress("Unused", "unused")
class DeviceController(device: DeviceMoshi) : Binding, ConnectionListener, UpdateListener, DeviceStateListener, FirmwareUpdater.UpdateListener, RobotLinkManager.ReconnectListener {
    /**
     * Local-network session set by attachLocalSession. It is null until then, and resolveSession
     * prefers it only while it reports isSubscribed().
     */
    private var activeSession: MqttRobotController? = null
    /**
     * Set while reconnect() has a broker connection in flight so a second call returns early. It
     * is cleared on connect success or failure, in onConnecting when the status changes, in
     * setOnline, and in bind once the cloud session is subscribed.
     */
    private var reconnectPending = false
    /**
     * Five-second window opened by applyState; while it runs, acceptStateUpdates is false and
     * device HELLO reports are ignored.
     */
    private var pendingStateTimer: Disposable? = null
    @get:JvmName("viewRefField") @set:JvmName("viewRefField")
    var viewRef: WeakReference<DeviceEventListener>? = null
    /**
     * Repeating timer that re-sends the report flags; replaced on each startStatusTimer call.
     */
    private var statusTimer: Disposable? = null
    /**
     * Ticker that drives the voice-pack progress value during SPEECH_UPDATING.
     */
    private var progressSubscription: Disposable? = null
    /**
     * Ticker that drives the simulated firmware progress; the fraction it advances is kept in
     * progress.
     */
    private var progressTimer: Disposable? = null
    private var progress = 0.0
    /**
     * Present only while a firmware update waits on the migration step in startFirmwareUpdate; it
     * is released in onUpdateFinished and release.
     */
    internal var firmwareUpdater: FirmwareUpdater? = null
    /**
     * Created by startMigrationCheck. When it asks for a reconnect, onReconnectRequested runs,
     * which closes it and sets it to null.
     */
    private var connectionWatcher: RobotLinkManager? = null
    // Read as a property by most callers; getDevice() stays for the others.
    @get:JvmName("deviceMoshi")
    var device: DeviceMoshi = device
        private set
    // Read as a property by most callers; getDeviceState() stays for the others.
    @get:JvmName("cacheData")
    val deviceState =
        CacheData()
    /**
     * Looked up once, on the first getMapData call, from the manufacturer and model at that
     * moment; a later updateDevice does not recompute it.
     */
    private val lazyMapData = lazy {
        DeviceRegistry.instance.getCategory(getDevice().manufacturerId, getDevice().modelId)
    }
    /**
     * Same one-time lookup as lazyMapData. Callers that need a value fall back to GEN_ONE when the
     * registry returns null.
     */
    private val lazyGeneration = lazy {
        DeviceRegistry.instance.getGeneration(
            getDevice().manufacturerId,
            getDevice().modelId
        )
    }
    @get:JvmName("stateSubjectField")
    val stateSubject: BehaviorSubject<RobotStatus> =
        BehaviorSubject.createDefault(RobotStatus.OFFLINE)
    /**
     * False only inside the five-second window opened by applyState, so that an optimistic local
     * status is not overwritten by an older report.
     */
    private var acceptStateUpdates = true
    /**
     * The current state handler. Each phase change follows the pattern cancel(), assign a new
     * handler, start(). attach() calls reset() on every message that arrives outside the firmware
     * and voice update phases.
     */
    internal var stateHandler: RetryPolicy = ReconnectWatchdog(WeakReference(this))
    @Volatile
    private var cleaningMode: UpdateMode = UpdateMode.NORMAL
    /**
     * Collects timers and requests so release() can dispose them together. clear() leaves the
     * composite usable for later additions.
     */
    private val disposables = CompositeDisposable()
    /**
     * Counts consecutive disconnected bind() calls; a successful bind sets it back to 0.
     */
    private val retryCounter = RetryState()
    private val maxRetriesReached get() =
        retryCounter.count >= retryCounter.maxRetries
    /**
     * Created without an initial value, so observers see nothing until the first update check or
     * update result. It is true only when the available firmware crosses 4.0.0 from below, for
     * example 3.9.0 to 4.1.0.
     */
    private val firmwareUpdatingSubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()

    /**
     * Cloud broker session, built on the secondary client for selected devices and on the primary
     * client otherwise. updateDevice, onReconnectRequested and onUpdateFinished replace it.
     */
    private var defaultSession: MqttRobotController
    /**
     * Pending broker connection; reconnect() disposes it before starting a new one.
     */
    private var connectDisposable: Disposable? = null

    init {
        // Observers that subscribe after construction see CONNECTING rather than the OFFLINE
        // default.
        stateSubject.onNext(RobotStatus.CONNECTING)
        if (device.softwareVersion != null) {
            // compare(a, b) == ASCENDING is used throughout as "a is older than b", as
            // checkFirmwareUpdate shows. The flag is therefore true when the device's software
            // version is not older than the configured termsUrl value. FIRMWARE_INFO recomputes it
            // later from the version the device reports.
            deviceState.supportFirmwareUpgradeSuccess = VersionComparator.compare(
                device.softwareVersion!!,
                AppVersionConfig.instance.termsUrl ?: ""
            ) != ComparisonResult.ASCENDING
        }
        // Fetches the supply list, which getConsumable also stores in the cache. Failures are
        // ignored, so supplyWarning keeps its previous value.
        getConsumable(this.device.deviceId!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.debug("get consumables success")
                // Runs on the main thread after supplyMoshis has been stored, so
                // hasSupplyNearExpiry sees the fresh list.
                getDeviceState().supplyWarning = hasSupplyNearExpiry()
            }, { })
            .also {
                disposables.add(it)
            }

        // Selected devices use the secondary cloud client and all others use the primary one,
        // matching the broker generation chosen below.
        if (device.isSelectedDevice()) {
            defaultSession = MqttRobotController(
                WeakReference(
                    CloudMqttClient.secondaryClient()
                ), WeakReference(
                    this
                )
            )
        } else {
            defaultSession = MqttRobotController(
                WeakReference(
                    CloudMqttClient.primaryClient()
                ), WeakReference(
                    this
                )
            )
        }
        // Waits for the broker of the device's region. Emissions for the other generation are
        // ignored, so the cloud session subscribes only once its own broker is reported.
        connectDisposable = BrokerConnectionManager.getBrokerConnection(
            if (isFrankfurtRegion()) DeviceGeneration.FRANKFURT else DeviceGeneration.LEGACY
        ).subscribeBy(onError = { e ->
            Logger.error(e, "Failed to connect mqtt broker")
            if (e is MqttConnectException && e.reason == MqttFailureReason.INVALID_REFRESH_TOKEN) {
                ActivityStack.instance.logout()
            } else {
                getViewRef()?.get()?.onPowerChanged(false)
            }
        }, onNext = {
            if (it == (if (isFrankfurtRegion()) DeviceGeneration.FRANKFURT else DeviceGeneration.LEGACY)) {
                defaultSession.subscribeDevice(getDevice().deviceId)
            }
        }).also {
            disposables.add(it)
        }
    }

    // Simulated firmware update progress until the device reports completion.
    internal fun startProgressTimer() {
        // A second call restarts the simulation from zero instead of running two tickers.
        val timer = progressTimer
        if (timer != null && !timer.isDisposed) {
            progressTimer?.dispose()
        }
        progress = 0.0
        // Adds 0.01 every 3 seconds and stops at 0.95. That is about 95 ticks, roughly 285
        // seconds, and floating-point sums make the exact count approximate. The tick that reaches
        // 0.95 is not published, so the bar peaks near 0.94 until a real result arrives.
        progressTimer = Observable
            .interval(3L, TimeUnit.SECONDS, Schedulers.computation())
            .takeWhile { progress < 0.95 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                progress += 0.01
                if (progress >= 0.95) {
                    progressTimer?.dispose()
                } else {
                    getDeviceState().firmwareUpdateProcess.onNext(progress)
                }
            }, {
                progressTimer?.dispose()
            }).also {
                disposables.add(it)
            }
    }

    /**
     * Sends the flags at once and then on every interval, disposing the earlier timer so only one
     * repeats.
     */
    private fun startStatusTimer() {
        val interval = if (cleaningMode == UpdateMode.NORMAL) 15L else 5L
        sendReportFlags()
        statusTimer?.dispose()
        statusTimer = Observable.interval(interval, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = defaultErrorHandler, onNext = {
                sendReportFlags()
            }).also {
                disposables.add(it)
            }
    }

    // Applies the expected state locally and ignores device state reports for a short while.
    private fun applyState(state: RobotStatus) {
        pendingStateTimer?.dispose()
        // applyStateUpdate drops models while the flag is false, so it is opened for this local
        // update and closed right after.
        acceptStateUpdates = true
        applyStateUpdate(HelloMqttModel(state))
        acceptStateUpdates = false
        // Either outcome of the timer reopens the gate. The timer runs on RxJava's default
        // computation scheduler.
        pendingStateTimer = Observable.timer(5L, TimeUnit.SECONDS).subscribeBy(onError = {
            acceptStateUpdates = true
        }, onNext = {
            acceptStateUpdates = true
        }).also {
            disposables.add(it)
        }
    }

    /**
     * Starts at 0.0 and adds 0.01 every 500 ms. takeWhile on the tick index (0 to 95) gives 96
     * ticks, so the value ends near 0.96 after about 48 seconds unless a result arrives first.
     * Values are emitted on the computation thread.
     */
    private fun startVoiceProgressTimer() {
        progressSubscription?.dispose()
        deviceState.deviceVoiceChangingProcess.onNext(0.0)
        progressSubscription = Observable.interval(500L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .takeWhile { it <= 95 }
            .subscribeBy(onError = defaultErrorHandler, onNext = {
                val current = getDeviceState().deviceVoiceChangingProcess.value ?: 0.0
                getDeviceState().deviceVoiceChangingProcess.onNext(current + 0.01)
            }).also {
                disposables.add(it)
            }
    }

    /**
     * Merges one chunk of drawn-path data. With CREATE, each track becomes a new list. Otherwise
     * the first track of the chunk continues the last stored track and the rest are appended:
     * stored [[a,b]] plus chunk [[c],[d,e]] gives [[a,b,c],[d,e]]. When drawingSweepTracks is null
     * nothing is stored and no follow-up is requested.
     */
    private fun applyDrawingTrack(model: DrawingSweepTrackMqttModel) {
        if (model.addMode == DrawingSweepAddMode.CREATE) {
            for (track in model.tracks) {
                deviceState.drawingSweepTracks?.tracks?.add(ArrayList(track))
            }
        } else {
            model.tracks.forEachIndexed { index, track ->
                if (index == 0) {
                    deviceState.drawingSweepTracks?.tracks?.lastOrNull()?.addAll(track)
                } else {
                    deviceState.drawingSweepTracks?.tracks?.add(ArrayList(track))
                }
            }
        }
        // Request the remaining points when fewer than reported have arrived.
        val pointCount = deviceState.drawingSweepTracks?.tracks?.map { it.size }?.fold(0) { total, size -> total + size }
        // For example, 5 points held with totalPoints 8 asks for the next chunk at
        // model.nextIndex. Each chunk that arrives repeats the check until the count is reached.
        if (pointCount != null && pointCount < model.totalPoints) {
            resolveSession().requestSweepDrawing(model.nextIndex)
        }
    }

    /**
     * Handles the device's firmware progress reports. A report with currentStep 0 only asks for
     * the upgrade result. A totalStep of 1 is reported as ERROR and returns the device to ONLINE
     * under a fresh watchdog. The first other report enters FIRMWARE_UPDATING under
     * RebootController, and later ones only reset that handler.
     */
    private fun handleFirmwareStatus(status: FirmwareProcessMqttModel) {
        if (status.currentStep == 0) {
            resolveSession().requestFirmwareUpgradeSuccess()
            return
        }
        if (status.totalStep == 1) {
            stateHandler.cancel()
            stateSubject.onNext(RobotStatus.ONLINE)
            // Re-queries every setting, because the device state may have changed during the
            // attempt.
            resetAll()
            stateHandler = ReconnectWatchdog(WeakReference(this)).also { it.start() }
            viewRef?.get()
                ?.onUpdateResult(TaskOutcome.ERROR, device.deviceName ?: BaseApplication.globalContext.getString(
                    R.string.activity_device_center_default_device_name
                ))
        } else if (stateSubject.value != RobotStatus.FIRMWARE_UPDATING) {
            stateSubject.onNext(RobotStatus.FIRMWARE_UPDATING)
            stateHandler.cancel()
            stateHandler = RebootController(WeakReference(this)).also { it.start() }
            deviceState.firmwareUpdateProcess.onNext(0.0)
        } else {
            stateHandler.reset()
        }
    }

    /**
     * Decides whether a HELLO model may change the published status. During a firmware update it
     * returns early unless the RebootController is in REBOOTING and the device cannot report an
     * upgrade result. In that one case a HELLO after the reboot counts as success and then falls
     * through so its state is published. During a voice update, HELLO models are ignored.
     */
    private fun applyStateUpdate(model: HelloMqttModel) {
        val handler = stateHandler
        if (handler is RebootController && stateSubject.value == RobotStatus.FIRMWARE_UPDATING) {
            if (handler.state != ConnectionState.REBOOTING || deviceState.supportFirmwareUpgradeSuccess) {
                return
            }
            deviceState.shouldUpdateFirmware = false
            firmwareUpdatingSubject.onNext(false)
            viewRef?.get()
                ?.onUpdateResult(TaskOutcome.FINISHED, device.deviceName ?: BaseApplication.globalContext.getString(
                    R.string.activity_device_center_default_device_name
                ))
            stateHandler.cancel()
            stateHandler = ReconnectWatchdog(WeakReference(this)).also { it.start() }
            resetAll()
        } else if (handler is VacuumConnectionManager && stateSubject.value == RobotStatus.SPEECH_UPDATING) {
            return
        }
        // Closed only inside applyState's five-second window, so reports that reach this point
        // then are dropped.
        if (!acceptStateUpdates) {
            return
        }
        // Publishes only on a change, so repeated identical reports do not re-emit or re-run a
        // queued shortcut.
        if (model.state != stateSubject.value) {
            stateSubject.onNext(model.state)
            // A queued shortcut runs only when the device enters an operational state, not while
            // it is updating, connecting or offline. The shortcut's own start, stop, pause or
            // resume call goes through applyState and back into this method.
            if (model.state != RobotStatus.FIRMWARE_UPDATING && model.state != RobotStatus.SPEECH_UPDATING && model.state != RobotStatus.CONNECTING && model.state != RobotStatus.OFFLINE) {
                // Run a shortcut command that was queued while the device was unavailable.
                if (ShortcutQueue.hasDevice(device.deviceId)) {
                    val action = ShortcutQueue.dequeue(device.deviceId)
                    if (action != null) {
                        when (action.operation) {
                            ShortcutOperation.START -> {
                                startSweeping()
                            }
                            ShortcutOperation.STOP -> {
                                backHome()
                            }
                            ShortcutOperation.PAUSE -> {
                                pauseCurrentTask()
                            }
                            ShortcutOperation.RESUME -> {
                                resumeCurrentTask()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun applyChildLock(model: ChildSafetyLockMqttModel) {
        deviceState.childSafetyLockStatus.onNext(model.lock)
    }

    /**
     * Publishes the reported address and also hands it to DeviceManager together with the device
     * id. UUID.fromString throws IllegalArgumentException if the id is not UUID text.
     */
    private fun applyNetworkInfo(model: NetworkInfoMqttModel) {
        deviceState.ip.onNext(model.ip)
        deviceState.ssid.onNext(model.ssid)
        deviceState.mac.onNext(model.mac)
        val deviceId = device.deviceId ?: return
        DeviceManager.getInstance().onDeviceResolved(
            BonjourDevice(
                UUID.fromString(deviceId),
                model.ip, 19883
            )
        )
    }

    /**
     * Unshares the device for the signed-in primary account. checkDeviceAccess calls it when a
     * trial has ended or the owner revoked access; it does nothing when no user id is stored.
     */
    private fun removeDevice() {
        val userId = UserRepository.primaryRepository.userId ?: return
        getNetworkService().unshareDevice(device.deviceId, userId)
            .subscribeBy(onError = defaultErrorHandler, onSuccess = { })
            .also {
                disposables.add(it)
            }
    }

    private fun applySilenceMode(model: SilenceModeMqttModel) {
        deviceState.dndData.onNext(model)
        viewRef?.get()?.onStatus(model)
    }

    /**
     * Both false and a null value publish false.
     */
    private fun applySmartPressurization(model: SmartPressurizationMqttModel) {
        if (model.value == true) {
            deviceState.smartPressurization.onNext(true)
        } else {
            deviceState.smartPressurization.onNext(false)
        }
    }

    /**
     * Handles voice-pack progress. The GEN_TWO finish test reads as (total == 0 and current == 0)
     * or current + 1 == total, so current 4 of total 5 finishes the update. With status 0 only
     * that test is applied and the status is left unchanged.
     */
    private fun handleVoiceUpgradeProcess(model: VoiceUpgradeProcessMqttModel) {
        if (model.status == 0) {
            if (getGeneration() == HardwareGeneration.GEN_TWO && (model.total == 0 && model.current == 0 || model.current + 1 == model.total)) {
                (stateHandler as? VacuumConnectionManager)?.finish()
            }
            return
        }
        // The first non-zero status enters SPEECH_UPDATING unless setVoicePack already did, and
        // starts the progress ticker.
        if (stateSubject.value != RobotStatus.SPEECH_UPDATING) {
            stateSubject.onNext(RobotStatus.SPEECH_UPDATING)
            stateHandler.cancel()
            stateHandler = VacuumConnectionManager(getGeneration() ?: HardwareGeneration.GEN_ONE, WeakReference(this)).also { it.start() }
            startVoiceProgressTimer()
        }
        // Status 4 finishes on any generation; all other reports only reset the handler's timeout.
        if (model.status == 4) {
            (stateHandler as? VacuumConnectionManager)?.finish()
        } else if (getGeneration() == HardwareGeneration.GEN_TWO && (model.total == 0 && model.current == 0 || model.current + 1 == model.total)) {
            (stateHandler as? VacuumConnectionManager)?.finish()
        } else {
            stateHandler.reset()
        }
    }

    /**
     * The fourteen positional flags follow this pattern: positions 3, 10, 11 and 14 are true and
     * positions 5 and 6 are false in every call. Position 8 is on only during AUTO_EXPLORING or
     * its paused state. The other seven positions are on only outside NORMAL mode.
     */
    private fun sendReportFlags() {
        val mode = cleaningMode
        resolveSession().startMqttUpdate(
            mode != UpdateMode.NORMAL,
            cleaningMode != UpdateMode.NORMAL,
            true,
            cleaningMode != UpdateMode.NORMAL,
            false,
            false,
            cleaningMode != UpdateMode.NORMAL,
            stateSubject.value == RobotStatus.AUTO_EXPLORING || stateSubject.value == RobotStatus.AUTO_EXPLORING_PAUSED,
            cleaningMode != UpdateMode.NORMAL,
            true,
            true,
            cleaningMode != UpdateMode.NORMAL,
            cleaningMode != UpdateMode.NORMAL,
            true
        )
    }

    /**
     * Sends one query for each cached setting so the replies rebuild deviceState. It runs whenever
     * the device comes back online, finishes an update, or its map is reset.
     * setSmartPressurization with an empty model is sent as the query for that value, as
     * requestSmartPressurization also does.
     */
    private fun resetAll() {
        resolveSession().setEntireMap()
        resolveSession().requestSweepRegion()
        resolveSession().requestFirmwareInfo()
        resolveSession().requestNetworkInfo()
        resolveSession().requestDoNotDisturb()
        resolveSession().requestSweepFanMode()
        resolveSession().requestSweepDirection()
        resolveSession().requestKidMode()
        resolveSession().requestVoiceId()
        resolveSession().setSmartPressurization(SmartPressurizationMqttModel("", null, null))
        resolveSession().requestMopMode()
        resolveSession().requestSweepPartitionSize()
        resolveSession().requestVoiceVolume()
        resolveSession().requestSmartAreaModeOff()
        // The rooms' state: when they are on, its answer asks for their map (DYEING_MAP below).
        requestDyeingMapState()
    }

    // Prefers the local session while it is subscribed.
    internal fun resolveSession(): MqttRobotController {
        val session = activeSession
        // When neither session qualifies, the cloud session is returned whatever its subscription
        // state.
        return if (session == null || !session.isSubscribed()) defaultSession else session
    }

    fun requestRoboTrack(index: Int) {
        resolveSession().requestRoboTrack(index)
        // The cache is emptied after the request is sent, and the ROBOTRACK replies refill it.
        deviceState.robotrackCache.clear()
    }

    fun requestSmartAreaMode() {
        resolveSession().requestSmartAreaModeOff()
    }

    /**
     * Updates the cache and UI at once, sends the command, then re-queries after 2 seconds so the
     * cache ends on the value the device reports. The flatMap to 1 only turns the timer tick into
     * a plain emission.
     */
    fun setSweepFanMode(mode: SweepFanMode) {
        deviceState.sweepFanMode = mode
        deviceState.sweepFanModeBehaviorSubject.onNext(mode.code)
        resolveSession().setSweepFanMode(mode)
        Observable.timer(2L, TimeUnit.SECONDS, Schedulers.computation())
            .flatMap { Observable.just(1) }
            .subscribeBy(onNext = {
                requestSweepFanMode()
            }).also {
                disposables.add(it)
            }
    }

    fun requestDyeingMapState() {
        resolveSession().setDyeingMapClear()
    }

    fun requestSmartSweepInfo() {
        resolveSession().requestDyeingMap()
    }

    /**
     * Records the requested voice id, which VOICE_UPGRADE_SUCCESS copies to currentVoiceId on
     * success. The status enters SPEECH_UPDATING right away instead of waiting for the first
     * progress report.
     */
    fun setVoicePack(voiceId: String) {
        deviceState.pendingVoiceId = voiceId
        resolveSession().setDeviceVoice(voiceId)
        stateSubject.onNext(RobotStatus.SPEECH_UPDATING)
        stateHandler.cancel()
        stateHandler = VacuumConnectionManager(getGeneration() ?: HardwareGeneration.GEN_ONE, WeakReference(this)).also { it.start() }
        startVoiceProgressTimer()
    }

    /**
     * Requires software version, model, manufacturer and the configured helpUrl value all to be
     * present. The firmware must not be older than that value and the registry must list the
     * feature for this manufacturer and model.
     */
    fun isGoogleHomeCompatible(): Boolean {
        val softwareVersion = device.softwareVersion ?: return false
        val model = device.modelId ?: return false
        val manufacturerId = device.manufacturerId ?: return false
        val helpUrl = AppVersionConfig.instance.helpUrl ?: return false
        return VersionComparator.compare(
            softwareVersion,
            helpUrl
        ) != ComparisonResult.ASCENDING && DeviceRegistry.instance.supportsFeature(
            RobotCommand.GOOGLE_HOME, manufacturerId, model
        )
    }

    fun setVolume(level: Int) {
        resolveSession().setVoiceVolume(level)
    }

    fun requestSweepDirection() {
        resolveSession().requestSweepDirection()
    }

    fun requestSweepFanMode() {
        resolveSession().requestSweepFanMode()
    }

    fun requestSweepingRegion() {
        resolveSession().requestSweepingRegion()
    }

    // True when any supply has 30% or less of its lifetime left, counted in hours.
    fun hasSupplyNearExpiry(): Boolean {
        if (deviceState.supplyMoshis != null) {
            val supplies = deviceState.supplyMoshis!!
            for (supply in supplies) {
                val hour = 3600000L
                if (supply.supply.duration / hour - supply.supply.usageTime / hour <= supply.supply.duration / hour * 0.3) {
                    return true
                }
            }
        }
        return false
    }

    fun getGeneration(): HardwareGeneration? = lazyGeneration.value

    /**
     * Each start method below follows the same pattern: send the command, then apply the expected
     * status optimistically through applyState.
     */
    fun startAutoExplore() {
        resolveSession().startAutoExploring()
        applyState(RobotStatus.AUTO_EXPLORING)
    }

    fun isConnected(): Boolean {
        // Either session counts, so a device reachable only on the local network is still
        // connected.
        return defaultSession.isSubscribed() || activeSession?.isSubscribed() == true
    }

    fun startDrawingSweep(
        sweepId: UUID,
        timestamp: String,
        totalAreaWeight: Int,
        totalTimeWeight: Int,
        addMode: DrawingSweepAddMode,
        workWay: Int,
        tracks: List<List<MapPoint>>
    ) {
        resolveSession().startDrawingSweep(
            sweepId,
            timestamp,
            totalAreaWeight,
            totalTimeWeight,
            addMode,
            workWay,
            tracks
        )
        applyState(RobotStatus.DRAWING_SWEEP)
    }

    fun isOwner(): Boolean {
        // Reads the account from the repository that matches the device's cloud. Both ids must be
        // present and equal; a missing owner id gives false.
        val userId = if (isFrankfurtRegion()) {
            UserRepository.secondaryRepository.userId
        } else {
            UserRepository.primaryRepository.userId
        }
        return userId != null && device.ownerId != null && userId == device.ownerId
    }

    fun startEdgeSweep() {
        resolveSession().startEdgeSweeping()
        applyState(RobotStatus.EDGE_SWEEPING)
    }

    fun isFrankfurtRegion(): Boolean {
        // Decides the broker generation, the cloud client, the default MQTT client and the owner
        // repository used throughout.
        return device.isSelectedDevice()
    }

    fun isRetryLimitReached(): Boolean {
        // True once retryCounter has reached maxRetries.
        return maxRetriesReached
    }

    fun startRegionSweep(data: List<RegionMqttModel>) {
        resolveSession().startSweepRegion(data.toTypedArray())
        applyState(RobotStatus.REGION_SWEEP)
    }

    fun isTrialDevice(): Boolean {
        return device.isTrial == true
    }

    fun startSmartSweep(regions: ArrayList<SmartSweepModel>) {
        resolveSession().setDyeingRegions(regions)
        applyState(RobotStatus.SMART_SWEEP)
    }

    fun startSweepSpot(location: Location) {
        resolveSession().sweepSpot(location)
        applyState(RobotStatus.SWEEP_SPOT)
    }

    fun startMigrationCheck() {
        // Only one watcher exists at a time; a reconnect request from it arrives in
        // onReconnectRequested.
        connectionWatcher?.close()
        connectionWatcher = RobotLinkManager(device, WeakReference(this)).also { it.connect() }
    }

    fun stopMonitoring() {
        // Stops the watchdog and the report timer but leaves both sessions subscribed.
        stateHandler.cancel()
        statusTimer?.dispose()
    }

    /**
     * Compares the first firmware in the fetched list with the current version and sets
     * shouldUpdateFirmware, latestFirmware and the crossing subject. An empty list clears
     * latestFirmware only, and an unknown current version changes nothing. Errors are swallowed
     * after clearing the state, so the returned Completable always completes.
     */
    fun checkFirmwareUpdate(): Completable {
        return DeviceRepository.getInstance().fetchFirmwares(device)
            .map { firmwares -> firmwares }
            .map { firmwares ->
                if (firmwares.isEmpty()) {
                    getDeviceState().latestFirmware = null
                    return@map
                }
                val currentVersion = getDeviceState().currentFirmwareVersion
                if (currentVersion != null) {
                    val latest = firmwares.first()
                    // For example, current 3.9.0 against latest 4.1.0 is ASCENDING, so an update
                    // may be offered.
                    if (VersionComparator.compare(currentVersion, latest.firmware) == ComparisonResult.ASCENDING) {
                        val properties = getDevice().properties
                        // A device without the preferred_end_point property is offered no firmware
                        // at 4.0.0 or later. From 3.9.0 it may still get 3.9.5, but not 4.1.0.
                        if (!(properties != null && properties.containsKey("preferred_end_point"))
                            && VersionComparator.compare(latest.firmware, "4.0.0") != ComparisonResult.ASCENDING
                        ) {
                            getDeviceState().shouldUpdateFirmware = false
                            getFirmwareUpdatingSubject().onNext(false)
                            getDeviceState().latestFirmware = null
                            return@map
                        }
                        getDeviceState().shouldUpdateFirmware = true
                        getDeviceState().latestFirmware = latest
                        // True only when the update crosses 4.0.0 from below: 3.9.0 to 4.1.0 gives
                        // true, while 3.5.0 to 3.8.0 and 4.0.1 to 4.1.0 give false.
                        if (VersionComparator.compare(currentVersion, "4.0.0") == ComparisonResult.ASCENDING
                            && VersionComparator.compare("4.0.0", latest.firmware) == ComparisonResult.ASCENDING
                        ) {
                            getFirmwareUpdatingSubject().onNext(true)
                        } else {
                            getFirmwareUpdatingSubject().onNext(false)
                        }
                    } else {
                        getDeviceState().shouldUpdateFirmware = false
                        getFirmwareUpdatingSubject().onNext(false)
                        getDeviceState().latestFirmware = null
                    }
                }
            }
            .onErrorResumeNext { _: Throwable ->
                getDeviceState().latestFirmware = null
                getDeviceState().shouldUpdateFirmware = false
                getFirmwareUpdatingSubject().onNext(false)
                Single.just(Unit)
            }
            .flatMapCompletable { Completable.complete() }
    }

    // The protocol has no manual-mode command: driving by hand only needs the faster reports.
    fun startManualControl() {
        setCleaningStrategy(UpdateMode.RADICAL)
    }

    fun stopManualControl() {
        setCleaningStrategy(UpdateMode.NORMAL)
    }

    fun updateDevice(model: DeviceMoshi) {
        // The new session built below is not subscribed here. updateDevice only switches to the
        // secondary client and does not switch back.
        this.device = model
        if (isFrankfurtRegion() && !defaultSession.isSessionConnected()) {
            defaultSession.unsubscribe()
            defaultSession = MqttRobotController(
                WeakReference(
                    CloudMqttClient.secondaryClient()
                ), WeakReference(
                    this
                )
            )
        }
    }

    fun updateProperties(properties: DeviceMoshi) {
        // Copies only the properties map onto the current record; the rest of the new record is
        // ignored.
        device.properties = properties.properties
    }

    /**
     * Owners are not checked. For a trial device, the warning and unshare happen when it is no
     * longer a trial, or when it is expired and the user is a device user. Other devices are
     * fetched from the cloud: a FORBIDDEN error means access was revoked, invalid user or refresh
     * token errors show the login warning, and other errors and successes are ignored.
     */
    fun checkDeviceAccess() {
        if (isOwner()) {
            return
        }
        if (isTrialDevice()) {
            getNetworkService().getTrialDeviceStatus(device.deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { }, onSuccess = { status ->
                    if (status.isTrial != true || status.isExpired && status.isDeviceUser) {
                        ActivityStack.instance.getCurrentActivityRef()?.get()?.showTrialExpiredWarning()
                        removeDevice()
                    }
                }).also {
                    disposables.add(it)
                }
        } else {
            getNetworkService().getDevice(device.deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { error ->
                    val apiError = (error as? ApiException)?.error ?: (error as? HttpException)?.let { ApiException(it).error }
                    if (apiError != null) {
                        if (apiError == ErrorCode.FORBIDDEN) {
                            ActivityStack.instance.getCurrentActivityRef()?.get()?.showDeviceOwnerRevokedWarning()
                            removeDevice()
                        } else if (apiError == ErrorCode.INVALID_USER_ID || apiError == ErrorCode.INVALID_REFRESH_TOKEN) {
                            ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
                        }
                    }
                }, onSuccess = { }).also {
                    disposables.add(it)
                }
        }
    }

    fun startFirmwareUpdate() {
        // A second call during an update does nothing, and a missing target or current version
        // reports FAILED at once.
        if (stateSubject.value == RobotStatus.FIRMWARE_UPDATING) {
            return
        }
        val firmware = deviceState.latestFirmware
        if (firmware == null) {
            viewRef?.get()?.onUpdateResult(TaskOutcome.FAILED, device.deviceName ?: "")
            return
        }
        val currentVersion = deviceState.currentFirmwareVersion
        if (currentVersion == null) {
            viewRef?.get()?.onUpdateResult(TaskOutcome.FAILED, device.deviceName ?: "")
            return
        }
        // The session call and progress ticker run through a weak reference, so a migration
        // finishing after the controller is gone does nothing.
        val weakSelf = WeakReference(this)
        val startUpdate: () -> Unit = {
            weakSelf.get()?.let { controller ->
                controller.resolveSession().updateFirmware(firmware)
                controller.startProgressTimer()
            }
        }
        val repository = UserRepository.primaryRepository
        // Migration is only considered for accounts signed in on both clouds (not by phone), and
        // for devices that do not use the selected-device path. The firmware is sent only after the
        // updater reports true.
        if (!repository.hasValidAccessToken && repository.isMigrated && !isFrankfurtRegion()) {
            // Devices crossing version 4.0.0 have to be moved to the new endpoint first.
            if (VersionComparator.compare("4.0.0", firmware.firmware) != ComparisonResult.DESCENDING
                && VersionComparator.compare("4.0.0", currentVersion) == ComparisonResult.DESCENDING
            ) {
                // The device id is marked as updating, and any previous updater is released before
                // its replacement.
                DeviceRepository.getInstance().updatingDeviceIds.add(device.deviceId)
                firmwareUpdater?.release()
                val updater = FirmwareUpdater(device, WeakReference(this))
                firmwareUpdater = updater
                updater.prepare().subscribeBy(
                    onError = { weakSelf.get()?.onUpdateFinished(false) },
                    onNext = { migrated ->
                        if (migrated) {
                            startUpdate()
                        }
                    }
                ).let {
                    disposables.add(it)
                }
                return
            }
        }
        startUpdate()
    }

    fun resetMap() {
        // The device clears its map and the local cache is emptied. The refresh queries are sent
        // one second later on the main thread.
        resolveSession().clearMap()
        deviceState.reset()
        Single.timer(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = defaultErrorHandler, onSuccess = {
                resetAll()
            }).also {
                disposables.add(it)
            }
    }

    fun attachLocalSession(session: MqttClientImpl) {
        // The passed client is used only if DeviceManager already holds a connected session for
        // this device id; otherwise the call is ignored. A previous local session is unsubscribed
        // before it is replaced.
        val deviceId = device.deviceId ?: return
        val client = DeviceManager.getInstance().getSession(UUID.fromString(deviceId))
        if (client == null || !client.isConnected) {
            return
        }
        activeSession?.unsubscribe()
        activeSession = MqttRobotController(
            WeakReference(session),
            WeakReference(this)
        ).also { it.subscribeDevice(device.deviceId) }
        viewRef?.get()?.onPowerChanged(true)
    }

    fun editRegions(data: List<RegionMqttModel>) {
        resolveSession().updateSweepRegion(data.toTypedArray())
    }

    /**
     * Gives up on a firmware update: OFFLINE, a fresh watchdog, a TIMEOUT result for the listener,
     * and a full refresh.
     */
    override fun onFirmwareUpdateTimeout() {
        stateSubject.onNext(RobotStatus.OFFLINE)
        stateHandler.cancel()
        stateHandler = ReconnectWatchdog(WeakReference(this)).also { it.start() }
        viewRef?.get()
            ?.onUpdateResult(TaskOutcome.TIMEOUT, device.deviceName ?: BaseApplication.globalContext.getString(
                R.string.activity_device_center_default_device_name
            ))
        resetAll()
    }

    fun setForbiddenRegions(data: List<RegionMqttModel>) {
        // Sends deleteSweepRegion with the given regions; the SWEEP_REGION handler uses it for
        // duplicates.
        resolveSession().deleteSweepRegion(data.toTypedArray())
    }

    /**
     * Rebuilds the cloud subscription. It returns early while BrokerConnectionManager reports
     * initialized, when there is no network, or when a reconnect is already pending. If the cloud
     * session is already subscribed it only reports power on. The connection watcher is asked to
     * connect in every case that gets past the early returns.
     */
    fun reconnect() {
        if (BrokerConnectionManager.isInitialized()) return
        if (!NetworkMonitor.isNetworkAvailable) return
        if (reconnectPending) return
        if (!defaultSession.isSubscribed()) {
            stateHandler.cancel()
            stateHandler = ReconnectWatchdog(WeakReference(this)).also { it.start() }
            val session = activeSession
            // CONNECTING is shown only when the local session is not carrying the device either.
            if (session == null || !session.isSubscribed()) {
                onConnecting()
            }
            reconnectPending = true
            connectDisposable?.dispose()
            connectDisposable = BrokerConnectionManager.getBrokerConnection(
                if (isFrankfurtRegion()) DeviceGeneration.FRANKFURT else DeviceGeneration.LEGACY
            ).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = { e ->
                reconnectPending = false
                if (e is MqttConnectException && e.reason == MqttFailureReason.INVALID_REFRESH_TOKEN) {
                    ActivityStack.instance.logout()
                } else if (activeSession == null || activeSession?.isSubscribed() == false) {
                    getViewRef()?.get()?.onPowerChanged(false)
                    getStateSubject().onNext(RobotStatus.OFFLINE)
                }
                connectDisposable?.dispose()
            }, onNext = {
                if (it == (if (isFrankfurtRegion()) DeviceGeneration.FRANKFURT else DeviceGeneration.LEGACY)) {
                    reconnectPending = false
                    defaultSession.subscribeDevice(getDevice().deviceId)
                }
                connectDisposable?.dispose()
            }).also {
                disposables.add(it)
            }
        } else {
            viewRef?.get()?.onPowerChanged(true)
        }
        connectionWatcher?.connect()
    }

    fun setSmartDoors(doors: List<Line>) {
        resolveSession().setDyeingMapData(doors)
    }

    override fun requestVoiceProcess() {
        resolveSession().requestVoiceProcess()
    }

    fun setSweepRegions(data: List<RegionMqttModel>) {
        resolveSession().createSweepRegion(data.toTypedArray())
    }

    fun setDoors(data: ArrayList<Line>) {
        resolveSession().updateVirtualWall(data)
    }

    override fun requestVoiceUpgradeSuccess() {
        resolveSession().requestVoiceUpgradeSuccess()
    }

    /**
     * Unsubscribes both sessions, stops the state handler, closes the watcher and updater, and
     * disposes every collected subscription.
     */
    fun release() {
        defaultSession.unsubscribe()
        activeSession?.unsubscribe()
        stateHandler.cancel()
        connectionWatcher?.close()
        connectionWatcher = null
        firmwareUpdater?.release()
        firmwareUpdater = null
        disposables.clear()
    }

    fun setSpotTarget(x: Double?, y: Double?) {
        resolveSession().moveBackward(x, y)
    }

    override fun requestHello() {
        resolveSession().sayHello()
    }

    fun requestSweepTime() {
        resolveSession().requestSweepTime()
    }

    fun setTargetPoint(x: Double? = null, y: Double? = null) {
        resolveSession().moveForward(x, y)
    }

    /**
     * A device in a firmware or voice update keeps that status. Otherwise CONNECTING is published
     * only on a change, which also clears reconnectPending.
     */
    override fun onConnecting() {
        if (BrokerConnectionManager.isInitialized()) return
        if (stateSubject.value != RobotStatus.FIRMWARE_UPDATING && stateSubject.value != RobotStatus.SPEECH_UPDATING) {
            if (stateSubject.value != RobotStatus.CONNECTING) {
                reconnectPending = false
                stateSubject.onNext(RobotStatus.CONNECTING)
                Logger.debug("device connecting")
            }
        }
    }

    /**
     * Always drops the cloud subscription. With keepLocal false it also drops the local one and
     * pushes OFFLINE through applyStateUpdate, which obeys that method's update-phase and gate
     * rules.
     */
    fun setOnline(keepLocal: Boolean) {
        defaultSession.unsubscribe()
        reconnectPending = false
        if (!keepLocal) {
            activeSession?.unsubscribe()
            applyStateUpdate(HelloMqttModel(RobotStatus.OFFLINE))
        }
        connectionWatcher?.cancelPolling()
    }

    /**
     * Subscription callback from a session. On success only the first subscribed session starts
     * monitoring: if the local session is up and the cloud one then subscribes, the count is 2 and
     * nothing restarts. If the cloud session drops while the local one is up, the cloud is
     * reconnected. When neither is up, each call counts one retry and schedules another reconnect
     * a second later. The listener is told the power state after every branch.
     */
    override fun bind(connected: Boolean, service: SubscriptionListener) {
        if (connected) {
            retryCounter.count = 0
            var subscribedCount = if (activeSession?.isSubscribed() == true) 1 else 0
            if (defaultSession.isSubscribed()) {
                reconnectPending = false
                subscribedCount++
            }
            // Only the first subscribed session starts monitoring.
            if (subscribedCount == 1) {
                stateHandler.start()
                resolveSession().sayHello()
                startStatusTimer()
                resetAll()
                viewRef?.get()?.onPowerChanged(true)
            }
        } else if (!defaultSession.isSubscribed() && activeSession?.isSubscribed() == true) {
            if (!BrokerConnectionManager.isInitialized()) {
                reconnect()
            }
        } else if (!isConnected()) {
            // Once the limit is reached the device goes OFFLINE and monitoring stops. The counter
            // still increments and the retry below is still scheduled.
            if (retryCounter.count >= retryCounter.maxRetries) {
                onDisconnected()
                stopMonitoring()
                stateHandler.cancel()
            }
            retryCounter.count = retryCounter.count + 1
            Completable.timer(1L, TimeUnit.SECONDS).subscribeBy(onError = defaultErrorHandler, onComplete = {
                if (!defaultSession.isSubscribed() && !BrokerConnectionManager.isInitialized() && NetworkMonitor.isNetworkAvailable) {
                    reconnect()
                }
            }).also {
                disposables.add(it)
            }
        }
        viewRef?.get()?.onPowerChanged(connected)
    }

    fun cancelFirmwareProgress() {
        progressTimer?.dispose()
    }

    fun backHome() {
        resolveSession().goHome()
        applyState(RobotStatus.BACK_HOME)
    }

    /**
     * Leaves firmware and voice update phases untouched, and publishes OFFLINE only on a change.
     */
    override fun onDisconnected() {
        if (BrokerConnectionManager.isInitialized()) return
        if (stateSubject.value != RobotStatus.OFFLINE && stateSubject.value != RobotStatus.FIRMWARE_UPDATING && stateSubject.value != RobotStatus.SPEECH_UPDATING) {
            stateSubject.onNext(RobotStatus.OFFLINE)
        }
    }

    fun requestSweepArea() {
        resolveSession().requestSweepArea()
    }

    /**
     * Moves the device to the selected cloud: it marks the device migrated in both repositories,
     * adds it to the selected ids, resubscribes on the secondary client and re-queries everything.
     * The endpoint is updated only when a primary user id is stored.
     */
    override fun onReconnectRequested() {
        connectionWatcher?.close()
        connectionWatcher = null
        UserRepository.primaryRepository.markDeviceMigrated(device.deviceId)
        UserRepository.secondaryRepository.markDeviceMigrated(device.deviceId)
        DeviceRepository.getInstance().selectedDeviceIds.add(device.deviceId)
        defaultSession.unsubscribe()
        defaultSession = MqttRobotController(
            WeakReference(
                CloudMqttClient.secondaryClient()
            ), WeakReference(
                this
            )
        ).also { it.subscribeDevice(device.deviceId) }
        stateHandler.cancel()
        stateHandler = ReconnectWatchdog(WeakReference(this)).also { it.start() }
        stateSubject.onNext(RobotStatus.ONLINE)
        resetAll()
        val userId = UserRepository.primaryRepository.userId
        if (userId != null) {
            DeviceRepository.getInstance().updateEndpoint(device.deviceId, Environment.FrankfurtEnvironment, getNetworkService())
        }
    }

    fun requestEntireMap() {
        // The exploring flag travels with the map request, and the same test sets flag 8 in
        // sendReportFlags.
        val exploring = stateSubject.value == RobotStatus.AUTO_EXPLORING || stateSubject.value == RobotStatus.AUTO_EXPLORING_PAUSED
        resolveSession().setEntireMap(true, exploring)
    }

    fun pauseCurrentTask() {
        resolveSession().stop()
        // Maps each running task to its paused state; any other status becomes SWEEPING_PAUSED.
        val next = when (stateSubject.value) {
            RobotStatus.SWEEPING -> RobotStatus.SWEEPING_PAUSED
            RobotStatus.BACK_HOME -> RobotStatus.BACK_HOME_PAUSED
            RobotStatus.SWEEP_SPOT -> RobotStatus.SWEEP_SPOT_PAUSED
            RobotStatus.REGION_SWEEP -> RobotStatus.REGION_SWEEP_PAUSED
            RobotStatus.DRAWING_SWEEP -> RobotStatus.DRAWING_SWEEP_PAUSED
            RobotStatus.SMART_SWEEP -> RobotStatus.SMART_SWEEP_PAUSE
            RobotStatus.AUTO_EXPLORING -> RobotStatus.AUTO_EXPLORING_PAUSED
            RobotStatus.EDGE_SWEEPING -> RobotStatus.EDGE_SWEEPING_PAUSED
            else -> RobotStatus.SWEEPING_PAUSED
        }
        applyState(next)
    }

    override fun requestFirmwareStatus() {
        // Devices that report an upgrade result are asked for it; others are probed with a HELLO,
        // whose handling in applyStateUpdate infers success after a reboot.
        if (deviceState.supportFirmwareUpgradeSuccess) {
            resolveSession().requestFirmwareUpgradeSuccess()
        } else {
            resolveSession().sayHello()
        }
    }

    // The current action comes with the reports that START_MQTT_UPDATE asks for.
    fun requestCurrentAction() {
        sendReportFlags()
    }

    fun resumeCurrentTask() {
        resolveSession().stopAlt()
        // The reverse of pauseCurrentTask; any other status becomes SWEEPING. The command sent is
        // stopAlt.
        val next = when (stateSubject.value) {
            RobotStatus.SWEEPING_PAUSED -> RobotStatus.SWEEPING
            RobotStatus.BACK_HOME_PAUSED -> RobotStatus.BACK_HOME
            RobotStatus.SWEEP_SPOT_PAUSED -> RobotStatus.SWEEP_SPOT
            RobotStatus.REGION_SWEEP_PAUSED -> RobotStatus.REGION_SWEEP
            RobotStatus.DRAWING_SWEEP_PAUSED -> RobotStatus.DRAWING_SWEEP
            RobotStatus.SMART_SWEEP_PAUSE -> RobotStatus.SMART_SWEEP
            RobotStatus.AUTO_EXPLORING_PAUSED -> RobotStatus.AUTO_EXPLORING
            RobotStatus.EDGE_SWEEPING_PAUSED -> RobotStatus.EDGE_SWEEPING
            else -> RobotStatus.SWEEPING
        }
        applyState(next)
    }

    /**
     * Result of the migration step. On success it follows onReconnectRequested, except that the
     * new cloud session is not subscribed here, and it also clears the pending firmware flags and
     * reports FINISHED. On failure it reports TIMEOUT and goes OFFLINE under a fresh watchdog.
     */
    override fun onUpdateFinished(success: Boolean) {
        if (success) {
            firmwareUpdater?.release()
            firmwareUpdater = null
            UserRepository.primaryRepository.markDeviceMigrated(device.deviceId)
            UserRepository.secondaryRepository.markDeviceMigrated(device.deviceId)
            DeviceRepository.getInstance().selectedDeviceIds.add(device.deviceId)
            defaultSession.unsubscribe()
            defaultSession = MqttRobotController(
                WeakReference(
                    CloudMqttClient.secondaryClient()
                ), WeakReference(
                    this
                )
            )
            viewRef?.get()?.onUpdateResult(TaskOutcome.FINISHED, device.deviceName ?: "")
            deviceState.shouldUpdateFirmware = false
            firmwareUpdatingSubject.onNext(false)
            stateHandler.cancel()
            stateSubject.onNext(RobotStatus.ONLINE)
            stateHandler = ReconnectWatchdog(WeakReference(this)).also { it.start() }
            resetAll()
            val userId = UserRepository.primaryRepository.userId
            if (userId != null) {
                DeviceRepository.getInstance().updateEndpoint(device.deviceId, Environment.FrankfurtEnvironment, getNetworkService())
            }
        } else {
            firmwareUpdater?.release()
            firmwareUpdater = null
            viewRef?.get()?.onUpdateResult(TaskOutcome.TIMEOUT, device.deviceName ?: "")
            stateHandler.cancel()
            stateSubject.onNext(RobotStatus.OFFLINE)
            stateHandler = ReconnectWatchdog(WeakReference(this)).also { it.start() }
            resetAll()
        }
    }

    fun requestSmartPressurization() {
        resolveSession().setSmartPressurization(SmartPressurizationMqttModel("", null, null))
    }

    fun startSweeping() {
        resolveSession().sweep()
        applyState(RobotStatus.SWEEPING)
    }

    override fun requestFirmwareProcess() {
        resolveSession().requestFirmwareProcess()
    }

    fun requestSweepRegion() {
        resolveSession().requestSweepRegion()
    }

    fun setRoomPoint(x: Double? = null, y: Double? = null, isEnabled: Boolean) {
        resolveSession().turnRight(x, y, isEnabled)
    }

    /**
     * Gives up on a voice update: OFFLINE, a fresh watchdog, a TIMEOUT result, the progress ticker
     * stopped, and a full refresh.
     */
    override fun onSpeechUpdateTimeout() {
        stateSubject.onNext(RobotStatus.OFFLINE)
        stateHandler.cancel()
        stateHandler = ReconnectWatchdog(WeakReference(this)).also { it.start() }
        val deviceName = device.deviceName ?: ""
        viewRef?.get()?.onDeviceResult(ConfigStatus.TIMEOUT, deviceName)
        progressSubscription?.dispose()
        resetAll()
    }

    fun getDeviceState(): CacheData = deviceState

    /**
     * The cloud that holds this device: the Frankfurt one for selected devices, the legacy one
     * otherwise.
     */
    fun getNetworkService(): CloudClient = if (isFrankfurtRegion()) CloudClient.euInstance else CloudClient.instance

    /**
     * Alexa is linked when the app holds an Alexa refresh token; the bind flow then writes it to
     * a newly bound device.
     */
    fun isAlexaEnabled(): Boolean = AlexaApi.findRefreshToken() != null

    /**
     * Set by the bind flow for a device it has just added.
     */
    private var newlyBound: Boolean = false

    fun setNewlyBound(newlyBound: Boolean) {
        this.newlyBound = newlyBound
    }

    /**
     * Entry point for every model from a subscribed session. Any message while OFFLINE or
     * CONNECTING proves the device is reachable, so it goes ONLINE, re-queries settings, starts
     * the report timer and sets the phone's time zone if none is stored. Models whose class does
     * not match their type are skipped by the as? casts.
     */
    override fun attach(data: MqttModel) {
        if (stateSubject.value != RobotStatus.FIRMWARE_UPDATING && stateSubject.value != RobotStatus.SPEECH_UPDATING) {
            stateHandler.reset()
        }

        if (stateSubject.value == RobotStatus.OFFLINE || stateSubject.value == RobotStatus.CONNECTING) {
            stateSubject.onNext(RobotStatus.ONLINE)
            resetAll()
            startStatusTimer()
            val properties = device.properties
            if (!(properties != null && properties.containsKey("time_zone"))) {
                resolveSession().setTimezone(TimeZone.getDefault().id)
            }
        }
        when (data.type) {
            ModelType.POSE -> {
                (data as? PoseMqttModel)?.let {
                    deviceState.pose = it.pose
                    viewRef?.get()?.onStatus(data)
                }
            }
            ModelType.CURRENT_ACTION -> {
                viewRef?.get()?.onStatus(data)
            }
            ModelType.BATTERY_PERCENTAGE -> {
                (data as? BatteryPercentageMqttModel)?.let {
                    deviceState.battery.onNext(it.percentage)
                }
            }
            ModelType.EXPLORE_MAP -> {
                (data as? ExploreMapMqttModel)?.let {
                    deviceState.mapData.update(it.map)
                    viewRef?.get()?.onStatus(data)
                }
            }
            ModelType.SWEEP_MAP -> {
                (data as? SweepMapMqttModel)?.let {
                    deviceState.sweepMapData.update(it.map)
                    viewRef?.get()?.onStatus(data)
                }
            }
            ModelType.VIRTUAL_WALLS -> {
                (data as? VirtualWallsMqttModel)?.let {
                    deviceState.virtualWall = it.points
                    viewRef?.get()?.onStatus(data)
                }
            }
            // For example, a sweepTime of 150000 ms is 2.5 minutes, which roundToInt makes 3.
            ModelType.SWEEP_TIME -> {
                (data as? SweepTimeMqttModel)?.let {
                    // Reported in milliseconds, shown in minutes.
                    deviceState.time.onNext((it.sweepTime / 60 / 1000).roundToInt())
                }
            }
            ModelType.FIRMWARE_PROCESS -> {
                (data as? FirmwareProcessMqttModel)?.let {
                    handleFirmwareStatus(it)
                }
            }
            // Stores the reported version, recomputes upgrade-result support, and runs the update
            // check; failures there are swallowed.
            ModelType.FIRMWARE_INFO -> {
                (data as? FirmwareInfoMqttModel)?.let {
                    deviceState.currentFirmwareVersion = it.currentVersion
                    deviceState.supportFirmwareUpgradeSuccess = VersionComparator.compare(
                        it.currentVersion,
                        AppVersionConfig.instance.termsUrl ?: ""
                    ) != ComparisonResult.ASCENDING
                    checkFirmwareUpdate().subscribeBy(onError = { }, onComplete = { }).also { disposable ->
                        disposables.add(disposable)
                    }
                }
            }
            ModelType.HELLO -> {
                (data as? HelloMqttModel)?.let {
                    applyStateUpdate(it)
                    viewRef?.get()?.onStatus(it)
                }
            }
            // The map is cleared before the update so the full map replaces the cache instead of
            // merging into it.
            ModelType.ENTIRE_EXPLORE_MAP -> {
                (data as? EntireExploreMapMqttModel)?.let {
                    deviceState.mapData.clear()
                    deviceState.mapData.update(it.map)
                    viewRef?.get()?.onStatus(data)
                }
            }
            ModelType.ENTIRE_SWEEP_MAP -> {
                (data as? EntireSweepMapMqttModel)?.let {
                    deviceState.sweepMapData.clear()
                    deviceState.sweepMapData.update(it.map)
                    viewRef?.get()?.onStatus(data)
                }
            }
            // During a drawing sweep, a track with a new sweep id starts empty drawing data and
            // requests its path from index 0; applyDrawingTrack then fetches the remaining chunks.
            ModelType.ROBOTRACK -> {
                (data as? RoboTrackMqttModel)?.let { track ->
                    deviceState.robotrackCache.update(track.trackPoints, track.dataStart, track.sweepId)
                    viewRef?.get()?.onStatus(data)
                    if (stateSubject.value == RobotStatus.DRAWING_SWEEP || stateSubject.value == RobotStatus.DRAWING_SWEEP_PAUSED) {
                        val drawingTrack = deviceState.drawingSweepTracks
                        if (drawingTrack == null || drawingTrack.sweepId != track.sweepId) {
                            deviceState.drawingSweepTracks = DrawingSweepTrackData(track.sweepId)
                            resolveSession().requestSweepDrawing(0)
                        }
                    }
                }
            }
            ModelType.SWEEP_AREA -> {
                (data as? SweepAreaMqttModel)?.let {
                    // Rounded up, so an area of 12.1 becomes 13.
                    deviceState.area.onNext(ceil(it.area).toInt())
                }
            }
            ModelType.DOCK_POSE -> {
                val dock = data as? DockPoseMqttModel
                if (dock != null) {
                    // Dock positions are ignored until the explored map is larger than 2 units in
                    // both directions.
                    if (!(deviceState.mapData.bounds.width() > 2.0f && deviceState.mapData.bounds.height() > 2.0f)) {
                        return
                    }
                    // Coordinates of 88888 and above mark an unknown dock position.
                    if (!(dock.pose.x < 88888.0f) || !(dock.pose.y < 88888.0f)) {
                        deviceState.dock = null
                        return
                    }
                    deviceState.dock = dock.pose
                    viewRef?.get()?.onStatus(data)
                }
            }
            // A result is reported either way, and the device returns to ONLINE under a fresh
            // watchdog. Only success clears the pending update flags.
            ModelType.FIRMWARE_UPGRADE_SUCCESS -> {
                (data as? FirmwareUpgradeSuccessMqttModel)?.let { result ->
                    viewRef?.get()?.onUpdateResult(
                        if (result.success) TaskOutcome.FINISHED else TaskOutcome.FAILED,
                        device.deviceName ?: BaseApplication.globalContext.getString(
                            R.string.activity_device_center_default_device_name
                        )
                    )
                    if (result.success) {
                        deviceState.shouldUpdateFirmware = false
                        firmwareUpdatingSubject.onNext(false)
                    }
                    stateHandler.cancel()
                    stateSubject.onNext(RobotStatus.ONLINE)
                    stateHandler = ReconnectWatchdog(WeakReference(this)).also { it.start() }
                    resetAll()
                }
            }
            ModelType.NETWORK_INFO -> {
                applyNetworkInfo(data as NetworkInfoMqttModel)
            }
            ModelType.SWEEP_FAN_MODE -> {
                if (data is SweepFanModeMqttModel) {
                    deviceState.sweepFanMode = data.mode
                    deviceState.sweepFanModeBehaviorSubject.onNext(data.mode.code)
                    viewRef?.get()?.onStatus(data)
                }
            }
            ModelType.CHILD_SAFETY_LOCK -> {
                applyChildLock(data as ChildSafetyLockMqttModel)
            }
            ModelType.SILENCE_MODE -> {
                applySilenceMode(data as SilenceModeMqttModel)
            }
            ModelType.SWEEP_REGION -> {
                if (data is SweepRegionsMqttModel) {
                    deviceState.regions = data.uniqueRegions
                    viewRef?.get()?.onStatus(data)
                    // Regions reported twice under one id are sent back for deletion.
                    if (data.duplicateRegions.isNotEmpty()) {
                        setForbiddenRegions(data.duplicateRegions)
                    }
                }
            }
            ModelType.SWEEPING_REGION -> {
                viewRef?.get()?.onStatus(data)
            }
            ModelType.DRAWING_SWEEP_TRACK -> {
                (data as? DrawingSweepTrackMqttModel)?.let {
                    applyDrawingTrack(it)
                    viewRef?.get()?.onStatus(data)
                }
            }
            ModelType.SET_MAP_RESPONSE -> {
                viewRef?.get()?.onStatus(data)
            }
            ModelType.SWEEP_MOP_MODE -> {
                (data as? SweepMopModeMqttModel)?.let {
                    deviceState.sweepMopMode = it.mode
                    viewRef?.get()?.onStatus(it)
                }
            }
            ModelType.SWEEP_DIRECTION -> {
                (data as? SweepDirectionMqttModel)?.let {
                    deviceState.sweepDirection = it.direction
                    deviceState.sweepDirectionBehaviorSubject.onNext(it.direction.code)
                    viewRef?.get()?.onStatus(data)
                }
            }
            ModelType.VOICE_UPGRADE_PROCESS -> {
                (data as? VoiceUpgradeProcessMqttModel)?.let {
                    handleVoiceUpgradeProcess(it)
                }
            }
            // Results that arrive outside SPEECH_UPDATING are ignored. On success the pending
            // voice id becomes current.
            ModelType.VOICE_UPGRADE_SUCCESS -> {
                if (stateSubject.value == RobotStatus.SPEECH_UPDATING) {
                    (data as? VoiceUpgradeSuccessMqttModel)?.let { result ->
                        if (result.success) {
                            deviceState.currentVoiceId = deviceState.pendingVoiceId
                        }
                        viewRef?.get()?.onDeviceResult(
                            if (result.success) ConfigStatus.FINISHED else ConfigStatus.FAILED,
                            device.deviceName ?: BaseApplication.globalContext.getString(
                                R.string.activity_device_center_default_device_name
                            )
                        )
                        progressSubscription?.dispose()
                        stateHandler.cancel()
                        stateSubject.onNext(RobotStatus.ONLINE)
                        stateHandler = ReconnectWatchdog(WeakReference(this)).also { it.start() }
                        resetAll()
                    }
                }
            }
            ModelType.DEVICE_VOICE_ID -> {
                (data as? VoiceIdMqttModel)?.let {
                    deviceState.currentVoiceId = it.voiceId
                }
            }
            ModelType.SMART_PRESSURIZATION -> {
                if (data is SmartPressurizationMqttModel) {
                    applySmartPressurization(data)
                    viewRef?.get()?.onStatus(data)
                }
            }
            ModelType.MOP_MODE -> {
                if (data is MopModeMqttModel) {
                    deviceState.mopMode = data.mopMode
                    deviceState.mopModeBehaviorSubject.onNext(data.mopMode.code)
                    viewRef?.get()?.onStatus(data)
                }
            }
            ModelType.WATER_BOX_ON -> {
                (data as? WaterBoxMqttModel)?.let {
                    deviceState.isWaterBoxOn = it.on
                    deviceState.waterBoxOnSubject.onNext(it.on)
                    viewRef?.get()?.onStatus(data)
                }
            }
            ModelType.SWEEP_PARTITION_SIZE -> {
                (data as? SweepPartitionSizeMqttModel)?.let {
                    deviceState.sweepPartitionSize = it.partitionSize
                    viewRef?.get()?.onStatus(it)
                }
            }
            // State commands store whether the rooms feature is on and then either request its
            // data or clear it. A data reply replaces the cached rooms map, except during a sweep
            // or smart sweep, when the data is merged into the existing map.
            ModelType.DYEING_MAP -> {
                (data as? DyeingMapMqttModel)?.let { dyeing ->
                    if (dyeing.command == DyeingMapCommand.QUERY_DYEING_MAP_STATE || dyeing.command == DyeingMapCommand.ENABLE_DYEING_MAP
                        || dyeing.command == DyeingMapCommand.DISABLE_DYEING_MAP
                    ) {
                        deviceState.isDyeingMapEnabled = dyeing.status ?: false
                        viewRef?.get()?.onStatus(dyeing)
                        if (dyeing.status == true) {
                            requestDyeingMapData()
                        } else {
                            deviceState.dyeingMapData.clear()
                            Logger.debug("enable clear dyeing map data")
                        }
                    } else if (dyeing.command == DyeingMapCommand.REQUIRE_DYEING_MAP_DATA) {
                        val mapData = dyeing.map
                        if (mapData != null) {
                            if (stateSubject.value != RobotStatus.SWEEPING && stateSubject.value != RobotStatus.SWEEPING_PAUSED
                                && stateSubject.value != RobotStatus.SMART_SWEEP && stateSubject.value != RobotStatus.SMART_SWEEP_PAUSE
                            ) {
                                deviceState.dyeingMapData.clear()
                                Logger.debug("require clear dyeing map data")
                            }
                            deviceState.dyeingMapData.update(mapData)
                        }
                    } else if (dyeing.command == DyeingMapCommand.GET_SMART_SWEEP_INFO) {
                        // Keeps only rooms with a positive count: [{id 3, number 2}, {id 5, number
                        // 0}] becomes {3: 2}.
                        val infos = dyeing.smartSweeping
                        if (infos != null) {
                            val sweepCounts = HashMap<Int, Int>()
                            for (info in infos) {
                                if (info.number > 0) {
                                    sweepCounts[info.id!!] = info.number
                                }
                            }
                            deviceState.smartSweeping = sweepCounts
                        }
                    } else if (dyeing.command != DyeingMapCommand.START_SMART_SWEEP && dyeing.command == DyeingMapCommand.QUERY_SMART_DOORS) {
                        val doors = dyeing.smartDoors
                        if (doors != null) {
                            deviceState.smartDoor = doors
                        }
                    }
                    viewRef?.get()?.onStatus(dyeing)
                }
            }
            ModelType.VOICE_VOLUME -> {
                (data as? VoiceVolumeMqttModel)?.let {
                    deviceState.voiceVolume = it.volume
                    viewRef?.get()?.onStatus(it)
                }
            }
            // Events already stored are skipped. Map-invalidating events reset the cache and
            // re-query without a message; other known keys become localized text published on
            // deviceEventPublishSubject, and unknown keys are dropped.
            ModelType.DEVICE_EVENTS -> {
                (data as? DeviceEventsMqttModel)?.let { events ->
                    val deviceId = device.deviceId
                    val deviceName = device.deviceName ?: ""
                    for (event in events.events) {
                        // Each system event is reported once.
                        if (!SystemEventStore.instance.contains(event)) {
                            SystemEventStore.instance.add(event)
                            val context = BaseApplication.globalContext
                            val message: String? = when (event.key) {
                                NotificationSystemEventKey.ALIGN_REFRESH,
                                NotificationSystemEventKey.RELOCALIZATION_FAILED,
                                NotificationSystemEventKey.RESET_MAP -> {
                                    deviceState.reset()
                                    resetAll()
                                    null
                                }
                                NotificationSystemEventKey.SIDE_BRUSH_ERROR ->
                                    context.getString(R.string.warning_system_event_side_brush_error)
                                NotificationSystemEventKey.ROLLING_BRUSH_ERROR ->
                                    context.getString(R.string.warning_system_event_rolling_brush_error)
                                NotificationSystemEventKey.WALL_SENSOR_ERROR ->
                                    context.getString(R.string.warning_system_event_wall_sensor_error)
                                NotificationSystemEventKey.BUMPER_ERROR ->
                                    context.getString(R.string.warning_system_event_bumper_error)
                                NotificationSystemEventKey.CLIFF_ERROR ->
                                    context.getString(R.string.warning_system_event_cliff_error)
                                NotificationSystemEventKey.VACUUM_ERROR ->
                                    context.getString(R.string.warning_system_event_vacuum_error)
                                NotificationSystemEventKey.DUSTBOX_ERROR ->
                                    context.getString(R.string.warning_system_event_dustbox_error)
                                NotificationSystemEventKey.BACK_HOME_ERROR ->
                                    context.getString(R.string.warning_system_event_backhome_error)
                                NotificationSystemEventKey.LIDAR_ERROR ->
                                    context.getString(R.string.warning_system_event_lidar_error)
                                NotificationSystemEventKey.SCHEDULED_TASK_TRIGGERED ->
                                    context.getString(R.string.warning_system_event_scheuled_task_triggered)
                                // The device name fills the placeholder in this one message.
                                NotificationSystemEventKey.MOTION_JAM ->
                                    String.format(context.getString(R.string.warning_system_event_motion_jam), deviceName)
                                NotificationSystemEventKey.WATERBOX_LOW ->
                                    context.getString(R.string.warning_system_event_waterbox_low)
                                else -> null
                            }
                            if (message != null) {
                                deviceState.deviceEventPublishSubject.onNext(DeviceEventSubject(deviceId, deviceName, message))
                            }
                        }
                    }
                    viewRef?.get()?.onStatus(events)
                }
            }
            // Areas whose center has a NaN coordinate are dropped before the model is cached.
            ModelType.SMART_AREA_MODE -> {
                (data as? SmartAreaMqttModel)?.let { smartArea ->
                    val validAreas = ArrayList<SmartAreaData>()
                    for (area in smartArea.data) {
                        if (!area.areaCenter.x.isNaN() && !area.areaCenter.y.isNaN()) {
                            validAreas.add(area)
                        }
                    }
                    deviceState.smartAreaProperty = SmartAreaMqttModel(smartArea.id, smartArea.command, validAreas)
                    viewRef?.get()?.onStatus(smartArea)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Fetches supply statistics and stores the list in the cache as a side effect of the mapping.
     * A non-empty reply is reordered to the entries at indexes 0, 2 and 1. An empty reply gets
     * three defaults lasting 540000000, 1080000000 and 720000000 ms (150, 200 and 300 h) with 100
     * ms used. That usage is 0 whole hours, so the defaults never count as near expiry.
     */
    fun getConsumable(
        deviceId: String
    ): Single<List<SupplyMoshi>> {
        return getNetworkService()
            .getSupplyStat(deviceId)
            .map { stats ->
                val moshis = ArrayList<SupplyMoshi>()
                if (stats.stat.isNotEmpty()) {
                    moshis.add(stats.stat[0])
                    moshis.add(stats.stat[2])
                    moshis.add(stats.stat[1])
                } else {
                    var moshi = SupplyMoshi(
                        SupplyCategoryMoshi(0, "FILTER"),
                        SupplyDetailMoshi(
                            0,
                            "FILTER",
                            540000000L,
                            100L,
                            "2017-08-04T03:06:59.684+0000"
                        )
                    )
                    val filter = moshi
                    moshi = SupplyMoshi(
                        SupplyCategoryMoshi(2, "BRUSHBAR"),
                        SupplyDetailMoshi(
                            2,
                            "BRUSHBAR",
                            1080000000L,
                            100L,
                            "2017-08-07T07:06:58.269+0000"
                        )
                    )
                    val brushBar = moshi
                    moshi = SupplyMoshi(
                        SupplyCategoryMoshi(1, "SIDEBRUSH"),
                        SupplyDetailMoshi(
                            1,
                            "SIDEBRUSH",
                            720000000L,
                            100L,
                            "2017-11-10T07:04:04.126+0000"
                        )
                    )
                    moshis.add(filter)
                    moshis.add(brushBar)
                    moshis.add(moshi)
                }
                getDeviceState().supplyMoshis = moshis
                moshis
            }
    }

    fun setGoalPoint(x: Double? = null, y: Double? = null, isEnabled: Boolean) {
        resolveSession().turnLeft(x, y, isEnabled)
    }

    fun setSmartPressurization(model: SmartPressurizationMqttModel) {
        resolveSession().setSmartPressurization(model)
    }

    fun getViewRef(): WeakReference<DeviceEventListener>? = viewRef

    /**
     * Holds the watchdog while disabled. It has no effect while a RebootController or
     * VacuumConnectionManager is active.
     */
    fun setTimerEnabled(enabled: Boolean) {
        (stateHandler as? ReconnectWatchdog)?.setManuallyHeld(!enabled)
    }

    fun getDevice(): DeviceMoshi = device

    fun setViewRef(view: WeakReference<DeviceEventListener>?) {
        viewRef = view
    }

    fun getStateSubject(): BehaviorSubject<RobotStatus> = stateSubject

    fun setQuietHours(
        isEnabled: Boolean,
        startTime: String,
        endTime: String
    ) {
        resolveSession().setDoNotDisturb(
            isEnabled,
            startTime,
            endTime
        )
    }

    fun getMapData(): DeviceType? = lazyMapData.value

    fun setChildLock(
        isEnabled: Boolean
    ) {
        resolveSession().setKidMode(isEnabled)
    }

    fun requestDoNotDisturb() {
        resolveSession().requestDoNotDisturb()
    }

    /**
     * Restarts the timer so the new interval and flags take effect at once.
     */
    fun setCleaningStrategy(mode: UpdateMode) {
        cleaningMode = mode
        startStatusTimer()
    }

    fun requestDyeingMapData() {
        resolveSession().setDyeingMapReset()
    }

    fun querySmartDoors() {
        resolveSession().requestDyeingMapStop()
    }

    fun calcDyeingMap() {
        resolveSession().requestDyeingMapUpdate()
    }

    fun requestDrawingSweepTracks(index: Int) {
        resolveSession().requestSweepDrawing(index)
    }

    fun requestFirmwareInfo() {
        resolveSession().requestFirmwareInfo()
    }

    fun setActiveMap(mapId: String) {
        resolveSession().setMap(mapId)
    }

    fun getFirmwareUpdatingSubject(): BehaviorSubject<Boolean> = firmwareUpdatingSubject

    fun setMopMode(mode: MopMode) {
        deviceState.mopMode = mode
        resolveSession().setMopMode(mode)
    }

    fun requestChildLock() {
        resolveSession().requestKidMode()
    }

    fun setSweepPartitionSize(sweepPartitionSize: Float) {
        resolveSession().setSweepPartitionSize(sweepPartitionSize)
    }

    fun setSmartAreas(data: List<SmartAreaData>) {
        resolveSession().putSmartAreaMode(data)
    }

    fun requestNetworkInfo() {
        resolveSession().requestNetworkInfo()
    }

    fun findMe() {
        resolveSession().findMe()
    }

    fun syncScheduleTask() {
        resolveSession().syncScheduleTask()
    }

    // Restarts the report-flag timer, sending the flags at once.
    fun hardResetStateSend() {
        startStatusTimer()
    }

    /**
     * Linked when the stored user-id property is present and non-empty.
     */
    val isGoogleHomeLinked: Boolean
        get() = !device.properties?.get("google_home_current_user_id").isNullOrEmpty()

    fun setDyeingMapEnabled(enabled: Boolean) {
        resolveSession().setDyeingMap(enabled)
    }

    // MqttRobotController.operateGoogleHomeOff sends ENABLE_GOOGLE_HOME, operateGoogleHome DISABLE.
    fun setGoogleHomeEnabled(enabled: Boolean) {
        if (enabled) resolveSession().operateGoogleHomeOff() else resolveSession().operateGoogleHome()
    }

    /**
     * Same pattern as setSweepFanMode: update the cache at once, then re-query after 2 seconds so
     * the cache ends on the device's value.
     */
    fun setSweepDirection(direction: SweepDirection) {
        resolveSession().setSweepDirection(direction)
        deviceState.sweepDirection = direction
        deviceState.sweepDirectionBehaviorSubject.onNext(direction.code)
        Observable.timer(2L, TimeUnit.SECONDS, Schedulers.computation())
            .flatMap { Observable.just(1) }
            .subscribeBy(onNext = {
                requestSweepDirection()
            }).also {
                disposables.add(it)
            }
    }

}
