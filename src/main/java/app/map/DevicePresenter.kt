/*
 * Connects one bound robot controller to a map view and an activity callback: user actions become
 * controller commands, and device state is pushed back into both views. bindDevice must run first,
 * since it stores weak references to the controller and its map and makes the controller's state
 * stream feed a local subject. Replies reach onStatus, which draws map layers and settles pending
 * requests. Several request methods keep a BehaviorSubject and a timeout timer in fields: the
 * matching reply completes the subject with true, and the timer completes it with false. Feature
 * checks compare the device firmware against minimums read from AppVersionConfig, and geometry
 * helpers test the robot or dock against region edges.
 */
package app.map

import app.activity.ActivityStack
import app.activity.BaseViewModel
import app.device3.ConfigStatus
import app.device3.DeviceController
import app.device3.DeviceEventListener
import app.device3.DeviceManager
import app.device3.DeviceRegistry
import app.device3.HardwareGeneration
import app.device3.DeviceType
import app.device3.RobotCommand
import app.device3.TaskOutcome
import app.device3.UpdateMode
import app.device3.getUpdateMode
import app.error.InvalidDeviceInfoException
import app.map2.Line
import app.map2.Location
import app.map2.MapCanvas
import app.map2.MapPoint
import app.map2.Pose
import app.mqtt.model.DeviceEventsMqttModel
import app.mqtt.model.RobotStatus
import app.mqtt.model.DrawingSweepAddMode
import app.mqtt.model.DyeingMapCommand
import app.mqtt.model.DyeingMapMqttModel
import app.mqtt.model.EntireExploreMapMqttModel
import app.mqtt.model.EntireSweepMapMqttModel
import app.mqtt.model.ExploreMapMqttModel
import app.mqtt.model.FanSpeed
import app.mqtt.model.DockPoseMqttModel
import app.mqtt.model.MopModeMqttModel
import app.mqtt.model.MqttModel
import app.mqtt.model.NotificationSystemEventMqttModel
import app.mqtt.model.PoseMqttModel
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.SetMapResponseMqttModel
import app.mqtt.model.SilenceModeMqttModel
import app.mqtt.model.SmartSweepModel
import app.mqtt.model.SmartAreaData
import app.mqtt.model.SweepDirection
import app.mqtt.model.SweepDirectionMqttModel
import app.mqtt.model.FanMode
import app.mqtt.model.SweepFanModeMqttModel
import app.mqtt.model.SweepMapMqttModel
import app.mqtt.model.SweepMopModeMqttModel
import app.mqtt.model.SweepRegionsMqttModel
import app.mqtt.model.RoboTrackMqttModel
import app.mqtt.model.SweepingRegionsMqttModel
import app.mqtt.model.VirtualWallsMqttModel
import app.mqtt.model.WaterBoxMqttModel
import app.ui.DateUtils
import app.version.VersionComparator
import alexa.AppVersionConfig
import alexa.errorHandler
import com.dorrinia.android.common_models.enums.NotificationSystemEventKey
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.TrialDeviceStatusMoshi
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.ceil
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Reaches the controller, the map view and the activity callback only through weak references, so
 * each call through them is skipped once the referent is gone or was never set.
 */
class DevicePresenter : BaseViewModel(), DeviceEventListener {
    /**
     * Pending result of saveSmartDoors. The UPDATE_SMART_DOORS reply in onStatus completes it
     * without a value; its 60-second timer emits false instead.
     */
    private var updateSmartDoorsSubject: BehaviorSubject<Boolean>? = null
    /**
     * Timeout of the current querySmartDoors call. It is disposed when a new query starts or when
     * the QUERY_SMART_DOORS reply arrives.
     */
    private var querySmartDoorsTimer: Disposable? = null
    /**
     * Pending result of querySmartDoors. It receives true from a QUERY_SMART_DOORS reply that
     * carries smartDoors data, and false from the timer.
     */
    private var querySmartDoorsSubject: BehaviorSubject<Boolean>? = null
    /**
     * Timeout of querySmartArea. The ordinal-42 branch of onStatus disposes it and sets it to
     * null.
     */
    private var smartAreaTimer: Disposable? = null
    /**
     * Pending result of querySmartArea. The ordinal-42 branch completes it with true, but only
     * when the controller has cached smartAreaProperty.
     */
    private var smartAreaSubject: BehaviorSubject<Boolean>? = null
    /**
     * Timeout of saveSmartAreas. Each new save disposes the previous one, and the ordinal-42
     * branch disposes it too.
     */
    private var saveSmartAreasTimer: Disposable? = null
    /**
     * Pending result of saveSmartAreas. It is settled by the same ordinal-42 reply that settles
     * querySmartArea.
     */
    private var saveSmartAreasSubject: BehaviorSubject<Boolean>? = null
    private var mapViewRef: WeakReference<MapViewCallbacks>? = null
    private var deviceConnectionRef: WeakReference<DeviceController>? = null
    private var controllerRef: WeakReference<ActivityCallbackJ>? = null
    /**
     * Assigned directly by setLocalFlag and also by updateLocalFlag, which runs when a
     * SetMapResponseMqttModel reaches onStatus.
     */
    private var dataReady = false
    /**
     * Assigned only in bindDevice, from the controller's mapData at that moment. refreshAllViews
     * later reads its bounds for the selection rectangle.
     */
    private var mapRef: WeakReference<MapCanvas>? = null
    var mapNeedsRefresh = false
        private set
    var relocalizing = false
        private set
    var navigating = false
        private set
    /**
     * Two-second poll started by startRadicalMode. setNormalMode disposes it, and so does a
     * restart of radical mode.
     */
    private var radicalTimer: Disposable? = null
    /**
     * Pending result of saveSmartDoorRegions. The VirtualWallsMqttModel branch of onStatus
     * completes it with true and does not clear the field.
     */
    private var replaceRegionSubject: BehaviorSubject<Boolean>? = null
    /**
     * Timeout of saveSmartDoorRegions. The VirtualWallsMqttModel branch disposes it when the reply
     * arrives first.
     */
    private var smartDoorsTimer: Disposable? = null
    /**
     * Pending result of saveRegions. The SweepRegionsMqttModel branch emits true, completes it and
     * sets it to null.
     */
    private var smartSweepSubject: BehaviorSubject<Boolean>? = null
    private var saveRegionsTimer: Disposable? = null
    /**
     * 15-second timeout of getDyeingTimerOrNull. A REQUIRE_DYEING_MAP_DATA reply disposes it.
     */
    private var dyeingSubjectTimer: Disposable? = null
    private var dyeingSubject: BehaviorSubject<Boolean>? = null
    /**
     * 60-second timeout of resetDyeingMap. It is cleared by the same reply that clears
     * dyeingSubjectTimer.
     */
    private var dyeingResetTimer: Disposable? = null
    private var dyeingResetSubject: BehaviorSubject<Boolean>? = null
    /**
     * Five-second poll that requests dyeing data. The CALC_DYEING_MAP and UPDATE_SMART_DOORS
     * replies start it, and REQUIRE_DYEING_MAP_DATA disposes it and sets it to null, which is what
     * isDyeingInProgress reads.
     */
    private var dyeingTimer: Disposable? = null
    /**
     * 60-second timeout of saveSmartDoors. The UPDATE_SMART_DOORS reply disposes it.
     */
    private var smartDoorsSaveTimer: Disposable? = null
    /**
     * Starts as OFFLINE and then mirrors the controller's state stream on the main thread once
     * bindDevice subscribes. As a BehaviorSubject it replays the latest state to each new
     * subscriber.
     */
    private var deviceStateSubject: BehaviorSubject<RobotStatus> = BehaviorSubject.createDefault(RobotStatus.OFFLINE)
    /**
     * Holds every timer and subscription this presenter starts. Once disposeAll has disposed it,
     * RxJava disposes anything added later at once, so timers created after that point never fire.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Filled together with favoriteMapNames by loadFavoriteMaps, so the same index in both lists
     * refers to the same favorite slot.
     */
    private val favoriteMapIds: ArrayList<String> = arrayListOf()
    private val favoriteMapNames: ArrayList<String> = arrayListOf()

    fun setMapViewRef(weakRef: WeakReference<MapViewCallbacks>?) {
        this.mapViewRef = weakRef
    }

    fun setControllerRef(controller: WeakReference<ActivityCallbackJ>?) {
        this.controllerRef = controller
    }

    fun getMapRef(): WeakReference<MapCanvas>? = mapRef

    fun getDeviceRef(): WeakReference<DeviceController>? {
        return deviceConnectionRef
    }

    /**
     * Reads the current value of the controller's state subject. It is null when no controller is
     * bound or the subject holds no value yet.
     */
    fun getDeviceState(): RobotStatus? {
        return deviceConnectionRef?.get()?.getStateSubject()?.value
    }

    /**
     * Falls back to DeviceType.SDP when no controller is bound or getMapData yields null.
     */
    fun getDeviceDirection(): DeviceType {
        return deviceConnectionRef?.get()?.getMapData() ?: DeviceType.SDP
    }

    fun setDeviceDirection(direction: SweepDirection) {
        deviceConnectionRef?.get()?.setSweepDirection(direction)
    }

    /**
     * Looks the controller up by id. An unknown id leaves deviceConnectionRef null or holding
     * nothing, so every later command does nothing.
     */
    fun bindDevice(deviceId: String) {
        val reference = DeviceManager.getInstance().getDeviceRefById(deviceId)
        deviceConnectionRef = reference
        // Hands the controller a weak reference to this presenter, so the controller does not keep
        // it alive.
        reference?.get()?.setViewRef(WeakReference(this))

        // Forwards each controller state to deviceStateSubject on the main thread. The
        // subscription lives in disposables until disposeAll runs.
        deviceConnectionRef?.get()?.let { ctl ->
            val d = ctl.getStateSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { state ->
                    deviceStateSubject.onNext(state)
                })
            disposables.add(d)
        }

        // Caches the map object the controller holds at bind time. A map the controller creates
        // later is not picked up here.
        deviceConnectionRef?.get()?.getDeviceState()?.mapData?.let { mapRef = WeakReference(it) }
    }

    fun getDeviceStateSubjectRef(): BehaviorSubject<RobotStatus> = deviceStateSubject

    /**
     * Disposes every timer and subscription. Any pending request subject whose timer was cancelled
     * stays open until a reply settles it.
     */
    override fun disposeAll() {
        disposables.dispose()
        disposables.clear()
    }

    /**
     * Switches the cleaning strategy back to NORMAL and also stops the drawing-track poll that
     * startRadicalMode runs.
     */
    fun setNormalMode() {
        deviceConnectionRef?.get()?.setCleaningStrategy(UpdateMode.NORMAL)
        radicalTimer?.dispose()
    }

    /**
     * Pushes every cached part of the controller's device state into the activity callback and the
     * map view, then asks the device for fresh sweep regions and the current action. Each step is
     * skipped when its value is null.
     */
    fun refreshAllViews(delayed: Boolean = false) {
        deviceConnectionRef?.get()?.getDeviceState()?.sweepMopMode?.let { mode ->
            controllerRef?.get()?.updateSweepMopMode(mode)
        }
        deviceConnectionRef?.get()?.getDeviceState()?.let { state ->
            val waterBoxOn = state.isWaterBoxOn
            controllerRef?.get()?.updateWaterBox(waterBoxOn)
        }
        deviceConnectionRef?.get()?.getDeviceState()?.mopMode?.let { mode ->
            controllerRef?.get()?.updateFanSpeed(mode)
        }
        deviceConnectionRef?.get()?.getDeviceState()?.sweepFanMode?.let { mode ->
            controllerRef?.get()?.updateSweepFanMode(mode)
        }
        deviceConnectionRef?.get()?.getDeviceState()?.sweepDirection?.let { direction ->
            controllerRef?.get()?.updateSweepDirection(direction)
        }
        // Uses the map captured in bindDevice for the selection rectangle. The viewport comes from
        // the sweep map held in the current device state.
        mapRef?.get()?.bounds?.let { mapViewRef?.get()?.setSelectionRect(it) }
        deviceConnectionRef?.get()?.getDeviceState()?.sweepMapData?.bounds?.let {
            mapViewRef?.get()?.setViewport(it)
        }
        mapViewRef?.get()?.refresh()
        deviceConnectionRef?.get()?.getDeviceState()?.smartAreaProperty?.let {
            mapViewRef?.get()?.setPathPoints(it.data)
        }
        deviceConnectionRef?.get()?.getDeviceState()?.pose?.let { mapViewRef?.get()?.setRobotPose(it) }
        deviceConnectionRef?.get()?.getDeviceState()?.dock?.let { mapViewRef?.get()?.setChargerPose(it) }
        deviceConnectionRef?.get()?.getDeviceState()?.virtualWall?.let { mapViewRef?.get()?.setVirtualWalls(it) }
        deviceConnectionRef?.get()?.getDeviceState()?.regions?.let { mapViewRef?.get()?.setWalls(it) }
        deviceConnectionRef?.get()?.getDeviceState()?.drawingSweepTracks?.let {
            mapViewRef?.get()?.setRegionPoints(it.tracks)
        }
        deviceConnectionRef?.get()?.getDeviceState()?.smartDoor?.let { mapViewRef?.get()?.setVirtualWallList(it) }
        // Only a delayed refresh also asks for the entire map. The ordinal-13 branch of onStatus
        // calls this without the flag, so a full-map reply does not trigger another full-map
        // request.
        if (delayed) {
            deviceConnectionRef?.get()?.requestEntireMap()
        }
        deviceConnectionRef?.get()?.requestSweepRegion()
        deviceConnectionRef?.get()?.requestCurrentAction()
    }

    fun stopRelocalization() {
        deviceConnectionRef?.get()?.pauseCurrentTask()
    }

    /**
     * Clears the cached device state first, then waits 500 ms before requesting the entire map,
     * sweep regions and dyeing data. Observable.timer without a scheduler fires on RxJava's
     * computation thread, so these requests are sent from there.
     */
    fun resetMapView() {
        deviceConnectionRef?.get()?.getDeviceState()?.reset()
        val d = Observable
            .timer(500L, TimeUnit.MILLISECONDS)
            .subscribeBy(
                onError = errorHandler,
                onNext = {
                    getDeviceRef()?.get()?.requestEntireMap()
                    getDeviceRef()?.get()?.requestSweepRegion()
                    getDeviceRef()?.get()?.requestDyeingMapData()
                }
            )
        disposables.add(d)
    }

    fun refreshMapLayers() {
        deviceConnectionRef?.get()?.resetMap()
    }

    fun setLocalFlag(value: Boolean) {
        dataReady = value
    }

    fun isDataReady(): Boolean = dataReady

    /**
     * An empty list sends nothing, so no region sweep starts.
     */
    fun setRegions(regions: List<RegionMqttModel>) {
        if (regions.isEmpty()) return
        deviceConnectionRef?.get()?.startRegionSweep(regions)
    }

    fun pauseCleaning() {
        deviceConnectionRef?.get()?.pauseCurrentTask()
    }

    fun resumeCleaning() {
        deviceConnectionRef?.get()?.resumeCurrentTask()
    }

    fun stopCleaning() {
        deviceConnectionRef?.get()?.pauseCurrentTask()
    }

    fun startCleaning() {
        deviceConnectionRef?.get()?.startSweeping()
    }

    fun resumeSweep() {
        deviceConnectionRef?.get()?.resumeCurrentTask()
    }

    fun pauseSweep() {
        deviceConnectionRef?.get()?.pauseCurrentTask()
    }

    fun stopSweep() {
        deviceConnectionRef?.get()?.pauseCurrentTask()
    }

    /**
     * true starts manual control and false stops it. With no bound controller, neither happens.
     */
    fun setDeviceRemoteControl(enabled: Boolean) {
        if (enabled) deviceConnectionRef?.get()?.startManualControl() else deviceConnectionRef?.get()?.stopManualControl()
    }

    /**
     * Returns the device's isTrial flag. It is false when no controller or device is bound.
     */
    fun isRemoteControlEnabled(): Boolean =
        deviceConnectionRef?.get()?.getDevice()?.isTrial == true

    /**
     * Fails at once with InvalidDeviceInfoException when no controller is bound. Otherwise it
     * delegates to the update-mode object obtained through getUpdateMode.
     */
    fun requestTrialDeviceStatus(deviceId: String): Single<TrialDeviceStatusMoshi> {
        val container = deviceConnectionRef?.get() ?: return Single.error(InvalidDeviceInfoException())
        return container.getUpdateMode().getTrialDeviceStatus(deviceId)
    }

    fun attachToDeviceController() {
        deviceConnectionRef?.get()?.setViewRef(WeakReference(this))
    }

    fun refreshDeviceStatus() {
        deviceConnectionRef?.get()?.requestCurrentAction()
    }

    /**
     * When the property request succeeds, loadFavoriteMaps refills the favorite lists as a side
     * effect before the device is passed on. Nothing changes until the returned Single is
     * subscribed and succeeds.
     */
    fun getDeviceProperty(deviceId: String): Single<DeviceMoshi> {
        val container = deviceConnectionRef?.get() ?: return Single.error(InvalidDeviceInfoException())
        val source = container.getUpdateMode().getDeviceProperty(deviceId)
        return source.map { dev ->
            loadFavoriteMaps(dev)
            dev
        }
    }

    /**
     * Clears both lists, then checks slots 1 to 6 in order. A slot counts only when its id key is
     * present and non-null, so the lists keep slot order and skip gaps: with slots 1 and 3 set,
     * the ids list becomes [id1, id3] and index 1 refers to slot 3.
     */
    private fun loadFavoriteMaps(device: DeviceMoshi) {
        favoriteMapIds.clear()
        favoriteMapNames.clear()

        if (device.properties?.get("fav_map_1_id") != null) {
            favoriteMapIds.add(device.properties!!["fav_map_1_id"]!!)
            favoriteMapNames.add(device.properties!!["fav_map_1_name"]!!)
        }

        if (device.properties?.get("fav_map_2_id") != null) {
            favoriteMapIds.add(device.properties!!["fav_map_2_id"]!!)
            favoriteMapNames.add(device.properties!!["fav_map_2_name"]!!)
        }

        if (device.properties?.get("fav_map_3_id") != null) {
            favoriteMapIds.add(device.properties!!["fav_map_3_id"]!!)
            favoriteMapNames.add(device.properties!!["fav_map_3_name"]!!)
        }

        if (device.properties?.get("fav_map_4_id") != null) {
            favoriteMapIds.add(device.properties!!["fav_map_4_id"]!!)
            favoriteMapNames.add(device.properties!!["fav_map_4_name"]!!)
        }

        if (device.properties?.get("fav_map_5_id") != null) {
            favoriteMapIds.add(device.properties!!["fav_map_5_id"]!!)
            favoriteMapNames.add(device.properties!!["fav_map_5_name"]!!)
        }

        if (device.properties?.get("fav_map_6_id") != null) {
            favoriteMapIds.add(device.properties!!["fav_map_6_id"]!!)
            favoriteMapNames.add(device.properties!!["fav_map_6_name"]!!)
        }
    }

    /**
     * Marks the local data as ready only when the set-map response reports success, and clears the
     * flag otherwise.
     */
    private fun updateLocalFlag(res: SetMapResponseMqttModel) {
        dataReady = res.isSuccessful
    }

    fun setDeviceMode(mode: FanSpeed) {
        deviceConnectionRef?.get()?.setMopMode(mode)
    }

    fun setCleaningMode(mode: FanMode) {
        deviceConnectionRef?.get()?.setSweepFanMode(mode)
    }

    /**
     * Starts a spot sweep at the tapped map point. The third component of Location is always 0f
     * here.
     */
    fun setLocation(location: MapPoint) {
        deviceConnectionRef?.get()?.startSweepSpot(Location(location.xCoordinate, location.yCoordinate, 0f))
    }

    /**
     * These getters return subjects held by the controller's device state, or null when no
     * controller is bound. Because they are BehaviorSubjects, a new subscriber gets the latest
     * value immediately.
     */
    fun getSweepTimeSubject(): BehaviorSubject<Int>? =
        deviceConnectionRef?.get()?.getDeviceState()?.time

    fun getSweepAreaSubject(): BehaviorSubject<Int>? =
        deviceConnectionRef?.get()?.getDeviceState()?.area

    fun getSweepPercentSubjectA(): BehaviorSubject<Int>? =
        deviceConnectionRef?.get()?.getDeviceState()?.time

    fun getSweepPercentSubjectB(): BehaviorSubject<Int>? =
        deviceConnectionRef?.get()?.getDeviceState()?.area

    fun getSweepCountSubjectA(): BehaviorSubject<Int>? =
        deviceConnectionRef?.get()?.getDeviceState()?.sweepFanModeBehaviorSubject

    fun getSweepCountSubjectB(): BehaviorSubject<Boolean>? =
        deviceConnectionRef?.get()?.getDeviceState()?.childSafetyLockStatus

    fun getBatterySubject(): BehaviorSubject<Int>? =
        deviceConnectionRef?.get()?.getDeviceState()?.battery

    fun getSweepStatusSubject(): BehaviorSubject<Int>? =
        deviceConnectionRef?.get()?.getDeviceState()?.mopModeBehaviorSubject

    fun getDyeingSubject(): BehaviorSubject<Boolean>? =
        deviceConnectionRef?.get()?.getDeviceState()?.smartPressurization

    /**
     * Allows a task when battery or state is unknown. Otherwise the battery must be at least 30
     * and the state one of the listed idle, charging or paused states. For example, battery 45
     * while SWEEPING gives false, battery 29 while IDLE gives false, and a null battery gives
     * true. The && binds tighter than the ||.
     */
    fun canStartTask(): Boolean {
        val battery = deviceConnectionRef?.get()?.getDeviceState()?.battery?.value
        val state = deviceConnectionRef?.get()?.getStateSubject()?.value
        return battery == null || state == null || battery >= 30 && (state == RobotStatus.IDLE ||
                state == RobotStatus.CHARGING || state == RobotStatus.BATTERY_FULL ||
                state == RobotStatus.SWEEPING_PAUSED || state == RobotStatus.SWEEP_SPOT_PAUSED ||
                state == RobotStatus.REGION_SWEEP_PAUSED || state == RobotStatus.SMART_SWEEP_PAUSE ||
                state == RobotStatus.BACK_HOME_PAUSED)
    }

    /**
     * Splits the drawn tracks into pages of at most PAGE_SIZE points, all sharing one sweep id,
     * timestamp, page count and total. tracks must not be empty, because reduce throws on an empty
     * list. The returned Completable completes as soon as all pages are handed to the controller,
     * without waiting for the device; with no controller it fails with NullPointerException.
     */
    fun sendSweepTracks(tracks: ArrayList<List<MapPoint>>): Completable {
        val ctl = deviceConnectionRef?.get() ?: return Completable.error(NullPointerException())

        val totalSz = tracks.map { it.size }.reduce { acc, v -> acc + v }
        // Example: tracks of 600 and 700 points give a total of 1300 and ceil(1.3) = 2 pages.
        val pages = ceil(totalSz.toFloat() / PAGE_SIZE).toInt()
        val sweepId = UUID.randomUUID()
        val dateStr = DateUtils.formatIso(Date())

        var mode = DrawingSweepAddMode.CREATE
        val buf = ArrayList<List<MapPoint>>()
        var runningCount = 0
        var idx = 0

        for (track in tracks) {
            val remain = ArrayList(track)

            while (remain.isNotEmpty()) {
                // A track that fits below the page limit is buffered whole. In the example, the
                // 600-point track is buffered and runningCount becomes 600.
                if (remain.size + runningCount < PAGE_SIZE) {
                    buf.add(ArrayList(remain))
                    runningCount += remain.size
                    remain.clear()
                    continue
                }

                // Fills the current page exactly to PAGE_SIZE. In the example, the 700-point track
                // gives up 400 points, so page 0 holds 600 + 400 points and 300 points stay in
                // remain. A track that reaches exactly PAGE_SIZE also takes this path, using all
                // of its points.
                val take = PAGE_SIZE - runningCount
                var cnt = 0
                val frag = ArrayList<MapPoint>()

                for (pt in remain) {
                    if (cnt++ < take) frag.add(pt)
                }
                // removeAll works by equality, so remain afterwards holds the points that were not
                // copied into frag.
                remain.removeAll(frag)
                buf.add(frag)

                ctl.startDrawingSweep(sweepId, dateStr, pages, idx++, mode, totalSz, buf)

                // The next page starts with INSERT when the current track still has points left,
                // as in the example, and with CREATE when the track ended exactly at the page
                // boundary.
                mode = if (remain.isEmpty()) DrawingSweepAddMode.CREATE else DrawingSweepAddMode.INSERT
                buf.clear()
                runningCount = 0
            }
        }

        if (buf.isNotEmpty()) {
            // Sends the last partial page with the current idx, which was not incremented. In the
            // example, the remaining 300 points go out as page 1 with INSERT, matching the page
            // count of 2.
            ctl.startDrawingSweep(sweepId, dateStr, pages, idx, mode, totalSz, buf)
        }
        return Completable.complete()
    }

    /**
     * Asks the device to recalculate the dyeing map and returns a Completable. It completes when a
     * REQUIRE_DYEING_MAP_DATA reply emits true and fails with TimeoutException if the 60-second
     * timer emits false first. The subject is stored before the request is sent, so onStatus can
     * find the reply's target. With no controller it fails with NullPointerException.
     */
    fun resetDyeingMap(): Completable {
        val ctl = deviceConnectionRef?.get() ?: return Completable.error(NullPointerException())

        val subject = BehaviorSubject.create<Boolean>()
        dyeingResetSubject = subject

        ctl.calcDyeingMap()

        val src = Observable.timer(60L, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

        val handle = src.subscribeBy(
            onError = {
                subject.onError(it)
                dyeingResetSubject = null
            },
            onNext = {
                subject.onNext(false)
                subject.onComplete()
                dyeingResetSubject = null
            }
        )
        disposables.add(handle)
        dyeingResetTimer = handle

        // true completes and false becomes TimeoutException. The Completable ends when the subject
        // completes, whichever side completed it.
        return subject.flatMapCompletable { done ->
            if (!done) Completable.error(TimeoutException()) else Completable.complete()
        }
    }

    /**
     * Same pattern as resetDyeingMap, but it only requests the current dyeing data and gives up
     * after 15 seconds. The reply and the timeout go through dyeingSubject and dyeingSubjectTimer.
     */
    fun getDyeingTimerOrNull(): Completable {
        val ctl = deviceConnectionRef?.get() ?: return Completable.error(NullPointerException())

        val subject = BehaviorSubject.create<Boolean>()
        dyeingSubject = subject

        ctl.requestDyeingMapData()

        val src = Observable.timer(15L, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

        val handle = src.subscribeBy(
            onError = { subject.onError(it) },
            onNext = {
                subject.onNext(false)
                subject.onComplete()
            }
        )
        disposables.add(handle)
        dyeingSubjectTimer = handle

        return subject.flatMapCompletable { done ->
            if (!done) Completable.error(TimeoutException()) else Completable.complete()
        }
    }

    /**
     * Uploads the image bytes through the update-mode object and turns the reply into strokes.
     * Entries with fewer than two coordinates or a null x or y are dropped, and coordinates beyond
     * the second are ignored. For example, a line [[1, 2], [3], [null, 4]] becomes a single point
     * (1f, 2f).
     */
    fun setDeviceNetwork(data: ByteArray): Single<List<List<MapPoint>>> {
        val container = deviceConnectionRef?.get() ?: return Single.error(InvalidDeviceInfoException())
        val call = container.getUpdateMode().uploadDrawingImage(data)

        // Each line of the reply is a stroke of [x, y] points.
        return call.map { response ->
            val list: List<List<MapPoint>> = response.points.map { line ->
                line.mapNotNull { p -> if (p.size < 2 || p[0] == null || p[1] == null) null else MapPoint(p[0]!!.toFloat(), p[1]!!.toFloat()) }
            }
            list
        }
    }

    /**
     * Returns the live list itself, not a copy, so a later getDeviceProperty success changes what
     * the caller holds. The same applies to getFavoriteMapIds.
     */
    fun getFavoriteMapNames(): List<String> = favoriteMapNames

    fun getFavoriteMapIds(): List<String> = favoriteMapIds

    /**
     * Sends only the non-empty change lists to the controller and returns a subject. It emits true
     * when a SweepRegionsMqttModel reply arrives and false after 15 seconds, then completes. With
     * no controller, no command is sent but the subject still resolves false on timeout.
     */
    fun saveRegions(
        newRegions: List<RegionMqttModel>,
        editedRegions: List<RegionMqttModel>,
        deletedRegions: List<RegionMqttModel>
    ): Observable<Boolean> {
        val subject = BehaviorSubject.create<Boolean>()

        if (newRegions.isNotEmpty()) {
            deviceConnectionRef?.get()?.setSweepRegions(newRegions)
        }
        if (editedRegions.isNotEmpty()) {
            deviceConnectionRef?.get()?.editRegions(editedRegions)
        }
        if (deletedRegions.isNotEmpty()) {
            deviceConnectionRef?.get()?.setForbiddenRegions(deletedRegions)
        }

        val unit = TimeUnit.SECONDS
        // Two seconds later it asks for the sweep regions, so the device's reply can settle this
        // save. onErrorResumeNext turns a timer error into a -1 emission, so the request is still
        // made.
        val t1 = Observable
            .timer(2L, unit, Schedulers.computation())
            .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }
            .subscribeBy(onNext = {
                getDeviceRef()?.get()?.requestSweepRegion()
            })
        disposables.add(t1)
        // Resolves the previous save with false and cancels its timeout before a new one starts.
        smartSweepSubject?.let { if (!it.hasComplete()) { it.onNext(false); it.onComplete() } }
        saveRegionsTimer?.dispose()

        // The timeout reads the field when it fires. It therefore only settles a save that no
        // reply has settled yet, and it clears the field afterwards.
        val t2 = Observable
            .timer(15L, unit, Schedulers.computation())
            .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }
            .subscribeBy(onNext = {
                val s = smartSweepSubject
                if (s != null && !s.hasComplete()) {
                    s.onNext(false)
                    s.onComplete()
                }
                smartSweepSubject = null
            })
        disposables.add(t2)
        saveRegionsTimer = t2

        // Assigned only after the previous save was resolved. Otherwise the false meant for the
        // earlier caller would reach this new subject.
        smartSweepSubject = subject
        return subject
    }

    /**
     * Sets the RADICAL strategy and restarts a two-second poll on the main thread. Each poll
     * requests drawing-sweep tracks, passing the total number of points already cached; for
     * example, cached tracks of 120 and 80 points pass 200. No poll request is made until tracks
     * have been cached.
     */
    fun startRadicalMode() {
        deviceConnectionRef?.get()?.setCleaningStrategy(UpdateMode.RADICAL)
        radicalTimer?.dispose()
        val t = Observable
            .interval(2L, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                val ctl = getDeviceRef()?.get()
                val drawing = ctl?.getDeviceState()?.drawingSweepTracks
                if (ctl != null && drawing != null) {
                    ctl.requestDrawingSweepTracks(drawing.tracks.sumOf { it.size })
                }
            }
        disposables.add(t)
        radicalTimer = t

        // With nothing cached, it asks once right away with 0, so the poll has tracks to count.
        if (deviceConnectionRef?.get()?.getDeviceState()?.drawingSweepTracks == null) {
            deviceConnectionRef?.get()?.requestDrawingSweepTracks(0)
        }
    }

    /**
     * Sends the smart doors and returns a Completable. The UPDATE_SMART_DOORS reply completes the
     * subject without a value, which completes the Completable normally. The 60-second timer emits
     * false, which becomes TimeoutException. With no controller it fails with
     * NullPointerException.
     */
    fun saveSmartDoors(doors: List<Line>): Completable {
        val ctl = deviceConnectionRef?.get() ?: return Completable.error(NullPointerException())

        val subject = BehaviorSubject.create<Boolean>()
        updateSmartDoorsSubject = subject
        ctl.setSmartDoors(doors)

        val guard = Observable
            .timer(60L, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

        val handle = guard.subscribeBy(
            onError = {
                subject.onError(it)
                updateSmartDoorsSubject = null
            },
            onNext = {
                subject.onNext(false)
                subject.onComplete()
                updateSmartDoorsSubject = null
            }
        )
        disposables.add(handle)
        smartDoorsSaveTimer = handle

        return subject.flatMapCompletable { done ->
            if (!done) Completable.error(TimeoutException()) else Completable.complete()
        }
    }

    /**
     * Completes any earlier pending subject without a value, so that caller's Single fails with
     * NoSuchElementException from singleOrError. It then replaces the timeout before starting a
     * new one. The new subject is stored before setDoors, so the VirtualWallsMqttModel reply can
     * resolve it with true.
     */
    fun saveSmartDoorRegions(data: ArrayList<Line>): Single<Boolean> {
        replaceRegionSubject?.onComplete()
        smartDoorsTimer?.dispose()

        val subject = BehaviorSubject.create<Boolean>()
        replaceRegionSubject = subject

        // The timeout callbacks read replaceRegionSubject when they fire, not the local subject.
        // Only the newest timer survives, so it acts on the newest request. A completed subject
        // ignores the extra false.
        val guard = Observable
            .timer(15L, TimeUnit.SECONDS, Schedulers.computation())
            .subscribeBy(
                onError = {
                    replaceRegionSubject?.onNext(false)
                    replaceRegionSubject?.onComplete()
                },
                onNext = {
                    replaceRegionSubject?.onNext(false)
                    replaceRegionSubject?.onComplete()
                }
            )
        disposables.add(guard)
        smartDoorsTimer = guard

        deviceConnectionRef?.get()?.setDoors(data)

        return subject.singleOrError()
    }

    /**
     * Fails with NullPointerException when no controller is bound. An earlier pending query is
     * completed without a value, and because single(false) supplies the default, that earlier
     * caller receives false. The timer has no observeOn, so its false arrives on the computation
     * thread.
     */
    fun querySmartDoors(): Single<Boolean> {
        if (deviceConnectionRef?.get() == null) {
            return Single.error(NullPointerException())
        }
        val current = querySmartDoorsSubject
        if (current != null && !current.hasComplete()) {
            querySmartDoorsSubject?.onComplete()
        }
        val subject = BehaviorSubject.create<Boolean>()
        querySmartDoorsSubject = subject
        querySmartDoorsTimer?.dispose()

        val handle = Observable
            .timer(15L, TimeUnit.SECONDS)
            .subscribeBy(
                onError = { subject.onError(it) },
                onNext = {
                    subject.onNext(false)
                    subject.onComplete()
                }
            )
        disposables.add(handle)
        querySmartDoorsTimer = handle

        // The query is sent only after the subject and the timer are in place, so a fast reply
        // still finds them.
        deviceConnectionRef?.get()?.querySmartDoors()
        return subject.single(false)
    }

    /**
     * Same pattern as querySmartDoors. The result comes from the ordinal-42 branch of onStatus,
     * which emits true only when the controller has cached smartAreaProperty.
     */
    fun querySmartArea(): Single<Boolean> {
        if (deviceConnectionRef?.get() == null) {
            return Single.error(NullPointerException())
        }
        val current = smartAreaSubject
        if (current != null && !current.hasComplete()) {
            smartAreaSubject?.onComplete()
        }
        val subject = BehaviorSubject.create<Boolean>()
        smartAreaSubject = subject

        val handle = Observable
            .timer(15L, TimeUnit.SECONDS)
            .subscribeBy(
                onError = { subject.onError(it) },
                onNext = {
                    subject.onNext(false)
                    subject.onComplete()
                }
            )
        disposables.add(handle)
        smartAreaTimer = handle

        deviceConnectionRef?.get()?.requestSmartAreaMode()
        return subject.single(false)
    }

    /**
     * Same pattern as querySmartArea, but the timeout is delivered on the main thread. The
     * ordinal-42 reply settles a pending save and a pending query together.
     */
    fun saveSmartAreas(data: List<SmartAreaData>): Single<Boolean> {
        val ctl = deviceConnectionRef?.get() ?: return Single.error(NullPointerException())

        val current = saveSmartAreasSubject
        if (current != null && !current.hasComplete()) {
            saveSmartAreasSubject?.onComplete()
        }
        val subject = BehaviorSubject.create<Boolean>()
        saveSmartAreasSubject = subject
        saveSmartAreasTimer?.dispose()

        val handle = Observable
            .timer(15L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { subject.onError(it) },
                onNext = {
                    subject.onNext(false)
                    subject.onComplete()
                }
            )
        disposables.add(handle)
        saveSmartAreasTimer = handle

        ctl.setSmartAreas(data)
        return subject.single(false)
    }

    /**
     * Sends the room segments without waiting for a reply. Two seconds later it requests dyeing
     * data whether the delay succeeds or fails.
     */
    fun updateRoomSegments(it: ArrayList<SmartAreaData>) {
        deviceConnectionRef?.get()?.setSmartAreas(it)
        val delayed = Single.just(0).delay(2L, TimeUnit.SECONDS)
        val handle = delayed.subscribeBy(
            onError = { refreshDyeingView() },
            onSuccess = { refreshDyeingView() }
        )
        disposables.add(handle)
    }

    /**
     * Treats the first four points of each region as a quadrilateral. The pose is inside when it
     * lies on the same side of, or on, both pairs of opposite edges. Each region needs at least
     * four points. Example with the square (0,0), (2,0), (2,2), (0,2): pose (1,1) gives products
     * 2·2 and 2·2, so it is inside and the result is false. Pose (3,1) gives -2·6 for edges p1p2
     * and p3p0, so it is outside. With no pose the result is true.
     */
    fun isRobotOutsideRegions(data: List<RegionMqttModel>): Boolean {
        val pose = deviceConnectionRef?.get()?.getDeviceState()?.pose ?: return true
        for (region in data) {
            val p0 = region.points[0]
            val p1 = region.points[1]
            val p2 = region.points[2]
            val p3 = region.points[3]
            if (cross(p0, p1, pose) * cross(p2, p3, pose) >= 0.0f && cross(p1, p2, pose) * cross(p3, p0, pose) >= 0.0f) {
                return false
            }
        }
        return true
    }

    /**
     * The dock is not clear when it lies inside a region, as in isRobotOutsideRegions, or when it
     * faces any of the four edges closely as isFacingSegment tests. With no dock pose the result
     * is true.
     */
    fun isHomeClearOfRegions(data: List<RegionMqttModel>): Boolean {
        val pose = deviceConnectionRef?.get()?.getDeviceState()?.dock ?: return true
        for (region in data) {
            val p0 = region.points[0]
            val p1 = region.points[1]
            val p2 = region.points[2]
            val p3 = region.points[3]
            if (cross(p0, p1, pose) * cross(p2, p3, pose) >= 0.0f && cross(p1, p2, pose) * cross(p3, p0, pose) >= 0.0f) {
                return false
            }
            if (isFacingSegment(pose, p0, p1)) return false
            if (isFacingSegment(pose, p1, p2)) return false
            if (isFacingSegment(pose, p2, p3)) return false
            if (isFacingSegment(pose, p3, p0)) return false
        }
        return true
    }

    /**
     * Applies only the facing test to each line. With no dock pose, or an empty list, the result
     * is true.
     */
    fun isHomeClearOfLines(data: List<Line>): Boolean {
        val pose = deviceConnectionRef?.get()?.getDeviceState()?.dock
        if (pose != null) {
            for (line in data) {
                if (isFacingSegment(pose, line.startPoint, line.endPoint)) {
                    return false
                }
            }
        }
        return true
    }

    // Signed area of the triangle (start, end, pose); its sign tells on which side of the line the pose lies.
    private fun cross(start: MapPoint, end: MapPoint, pose: Pose): Float {
        // Example: start (0,0) and end (2,0) give 2 for pose (1,1) and -2 for pose (1,-1). A
        // result of 0 means the pose lies on the line.
        return (end.xCoordinate - start.xCoordinate) * (pose.y - start.yCoordinate) -
                (pose.x - start.xCoordinate) * (end.yCoordinate - start.yCoordinate)
    }

    // True when the pose is close to the segment and heads towards it.
    private fun isFacingSegment(pose: Pose, start: MapPoint, end: MapPoint): Boolean {
        val length = sqrt((end.xCoordinate - start.xCoordinate).pow(2) + (end.yCoordinate - start.yCoordinate).pow(2))
        val toStart = sqrt((pose.x - start.xCoordinate).pow(2) + (pose.y - start.yCoordinate).pow(2))
        val toEnd = sqrt((pose.x - end.xCoordinate).pow(2) + (pose.y - end.yCoordinate).pow(2))

        var yaw = pose.yaw
        // The loops stop once yaw lies within -PI..PI, which the backward test and the tan
        // mirroring rely on.
        while (yaw < -PI) {
            yaw += 6.2831855f
        }
        while (yaw > PI) {
            yaw -= 6.2831855f
        }
        val facingBack = yaw > PI / 2 || yaw < -PI / 2
        val dirY = if (!facingBack) tan(yaw) else -tan(yaw)
        val dirX = if (!facingBack) 1.0f else -1.0f

        val lengthSquared = length.pow(2)
        val difference = abs(toStart.pow(2) - toEnd.pow(2))
        // The foot of the perpendicular falls within the segment exactly when length² is at least
        // |toStart² − toEnd²|. Otherwise the nearest point is an endpoint, which the else branch
        // handles.
        if (lengthSquared >= difference) {
            val halfPerimeter = (length + toStart + toEnd) / 2.0f
            // Heron's formula gives the triangle's area, and twice the area divided by the base is
            // the pose's distance from the segment's line. Example: segment (0,0)-(2,0) and pose
            // (1, 0.3) give a distance of 0.3.
            val distance = 2f * sqrt((halfPerimeter - length) * halfPerimeter *
                    (halfPerimeter - toStart) * (halfPerimeter - toEnd)) / length
            if (distance <= 0.5f) {
                val footX: Float
                val footY: Float
                // Segments within 0.01 of vertical or horizontal get the foot directly. This
                // avoids dividing by a near-zero x difference when computing the slope, or taking
                // -1 over a near-zero slope.
                if (abs(start.xCoordinate - end.xCoordinate) <= 0.01f) {
                    footX = start.xCoordinate
                    footY = pose.y
                } else if (abs(start.yCoordinate - end.yCoordinate) <= 0.01f) {
                    footX = pose.x
                    footY = start.yCoordinate
                } else {
                    val slope = (start.yCoordinate - end.yCoordinate) / (start.xCoordinate - end.xCoordinate)
                    val intercept = start.yCoordinate - start.xCoordinate * slope
                    val normalSlope = -1 / slope
                    val normalIntercept = pose.y - pose.x * normalSlope
                    footX = (intercept - normalIntercept) / (normalSlope - slope)
                    footY = normalSlope * footX + normalIntercept
                }
                val dx = footX - pose.x
                val dy = footY - pose.y
                // Continuing the example with yaw -π/4: the foot is (1,0), the direction to it is
                // (0, -0.3) and the heading is (1, -1). The angle is π/4, so the pose faces the
                // segment.
                val angle = acos((dx * dirX + dy * dirY) /
                        (sqrt(dx.pow(2) + dy.pow(2)) * sqrt(dirX.pow(2) + dirY.pow(2))))
                // Within 0.25, angles up to 1.8 radians also count as facing. Farther out, the
                // angle must be at most π/2.
                if (distance < 0.25f && angle < 1.8) {
                    return true
                }
                return angle <= PI / 2
            }
        } else if ((if (toStart > toEnd) toEnd else toStart) <= 0.5f) {
            val nearest = if (toStart > toEnd) end else start
            val dx = nearest.xCoordinate - pose.x
            val dy = nearest.yCoordinate - pose.y
            return acos((dx * dirX + dy * dirY) /
                    (sqrt(dx.pow(2) + dy.pow(2)) * sqrt(dirX.pow(2) + dirY.pow(2)))) <= PI / 2
        }
        return false
    }

    /**
     * Requires model support, a firmware version that passes the minimum check, and non-empty
     * dyeing map data. It is false when no controller is bound.
     */
    fun isSmartPartitionAvailable(): Boolean {
        if (!(isSmartPartitionSupported() && isSmartPartitionVersionSupported())) {
            return false
        }
        val ctl = deviceConnectionRef?.get() ?: return false
        return !ctl.getDeviceState().dyeingMapData.isEmpty
    }

    /**
     * Checks only for non-empty dyeing map data, without model or firmware checks.
     */
    fun hasSmartPartition(): Boolean {
        val ctl = deviceConnectionRef?.get() ?: return false
        return !ctl.getDeviceState().dyeingMapData.isEmpty
    }

    /**
     * Asks DeviceRegistry whether this manufacturer and model pair supports the command. It is
     * false when either id is unknown. hasWaterBox and isWaterBox2Supported use the same lookup.
     */
    fun isSmartPartitionSupported(): Boolean {
        val productId = deviceConnectionRef?.get()?.getDevice()?.manufacturerId
        val modelId = deviceConnectionRef?.get()?.getDevice()?.modelId
        if (productId == null || modelId == null) {
            return false
        }
        return DeviceRegistry.instance.supportsFeature(RobotCommand.SMART_PARTITION, productId, modelId)
    }

    fun hasWaterBox(): Boolean {
        val productId = deviceConnectionRef?.get()?.getDevice()?.manufacturerId
        val modelId = deviceConnectionRef?.get()?.getDevice()?.modelId
        if (productId == null || modelId == null) {
            return false
        }
        // Either water box command is enough here, while isWaterBox2Supported accepts only the
        // second.
        return DeviceRegistry.instance.supportsFeature(RobotCommand.WATER_BOX_2, productId, modelId) ||
                DeviceRegistry.instance.supportsFeature(RobotCommand.WATER_BOX_1, productId, modelId)
    }

    fun isWaterBox2Supported(): Boolean {
        val productId = deviceConnectionRef?.get()?.getDevice()?.manufacturerId
        val modelId = deviceConnectionRef?.get()?.getDevice()?.modelId
        if (productId == null || modelId == null) {
            return false
        }
        return DeviceRegistry.instance.supportsFeature(RobotCommand.WATER_BOX_2, productId, modelId)
    }

    /**
     * Uses only currentFirmwareVersion, with no softwareVersion fallback. The check fails when the
     * version or the AppVersionConfig value is missing, or when the comparison reports ASCENDING.
     * It then also needs WATER_BOX_1 support for the model.
     */
    fun isWaterBoxModeSupported(): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
        val minVersion = AppVersionConfig.instance.crashReportUrl
        if (!(version != null && minVersion != null &&
                    VersionComparator.compare(version, minVersion) != ComparisonResult.ASCENDING)
        ) {
            return false
        }
        val productId = deviceConnectionRef?.get()?.getDevice()?.manufacturerId
        val modelId = deviceConnectionRef?.get()?.getDevice()?.modelId
        if (productId == null || modelId == null) {
            return false
        }
        return DeviceRegistry.instance.supportsFeature(RobotCommand.WATER_BOX_1, productId, modelId)
    }

    /**
     * Prefers the firmware version from the device state and falls back to the device's
     * softwareVersion. If neither exists it returns false; otherwise it passes unless
     * VersionComparator reports ASCENDING. The other version gates below use the same lookup.
     */
    fun isCarpetModeSupported(): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: deviceConnectionRef?.get()?.getDevice()?.softwareVersion ?: return false
        val minVersion = AppVersionConfig.instance.versionName
        return VersionComparator.compare(version, minVersion ?: "") != ComparisonResult.ASCENDING
    }

    fun isDoNotDisturbSupported(): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: deviceConnectionRef?.get()?.getDevice()?.softwareVersion ?: return false
        val minVersion = noConfiguredMinimum
        return VersionComparator.compare(version, minVersion ?: "") != ComparisonResult.ASCENDING
    }

    fun isVoicePackSupported(): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: deviceConnectionRef?.get()?.getDevice()?.softwareVersion ?: return false
        val minVersion = AppVersionConfig.instance.channel
        return VersionComparator.compare(version, minVersion ?: "") != ComparisonResult.ASCENDING
    }

    fun isConsumablesSupported(): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: deviceConnectionRef?.get()?.getDevice()?.softwareVersion ?: return false
        val minVersion = noConfiguredMinimum
        return VersionComparator.compare(version, minVersion ?: "") != ComparisonResult.ASCENDING
    }

    /**
     * softwareVersion must exist even when a current firmware version is present; only then does
     * the firmware version take its place. Because noConfiguredMinimum is null, the result is true
     * whenever softwareVersion exists.
     */
    fun isCleaningRecordSupported(): Boolean {
        var version = deviceConnectionRef?.get()?.getDevice()?.softwareVersion ?: return false
        deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion?.let { version = it }
        val minVersion = noConfiguredMinimum ?: return true
        return VersionComparator.compare(version, minVersion) != ComparisonResult.ASCENDING
    }

    /**
     * Passes only on DESCENDING or SAME. Because noConfiguredMinimum is null, the method returns
     * false.
     */
    fun isChildLockSupported(): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: deviceConnectionRef?.get()?.getDevice()?.softwareVersion
        val minVersion = noConfiguredMinimum
        if (version != null && minVersion != null) {
            val result = VersionComparator.compare(version, minVersion)
            return result == ComparisonResult.DESCENDING || result == ComparisonResult.SAME
        }
        return false
    }

    fun isMapEditSupported(): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: deviceConnectionRef?.get()?.getDevice()?.softwareVersion ?: return false
        val minVersion = noConfiguredMinimum
        return VersionComparator.compare(version, minVersion ?: "") != ComparisonResult.ASCENDING
    }

    fun isSmartPartitionVersionSupported(): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: deviceConnectionRef?.get()?.getDevice()?.softwareVersion ?: return false
        val minVersion = AppVersionConfig.instance.timezone
        return VersionComparator.compare(version, minVersion ?: "") != ComparisonResult.ASCENDING
    }

    fun isDrawingSweepSupported(): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: deviceConnectionRef?.get()?.getDevice()?.softwareVersion ?: return false
        // Both hardware generations read the same config value. A missing value returns false.
        val minVersion = if (deviceConnectionRef?.get()?.getGeneration() == HardwareGeneration.GEN_TWO) {
            AppVersionConfig.instance.apiBaseUrl
        } else {
            AppVersionConfig.instance.apiBaseUrl
        }
        if (minVersion == null) {
            return false
        }
        return VersionComparator.compare(version, minVersion) != ComparisonResult.ASCENDING
    }

    fun isSmartDoorSupported(): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: deviceConnectionRef?.get()?.getDevice()?.softwareVersion ?: return false
        // Both branches yield noConfiguredMinimum, which is null, so the method returns false.
        val minVersion = if (deviceConnectionRef?.get()?.getGeneration() == HardwareGeneration.GEN_TWO) {
            noConfiguredMinimum
        } else {
            noConfiguredMinimum
        }
        if (minVersion == null) {
            return false
        }
        return VersionComparator.compare(version, minVersion) != ComparisonResult.ASCENDING
    }

    fun refreshDyeingView() {
        deviceConnectionRef?.get()?.requestDyeingMapData()
    }

    /**
     * Delegates the firmware update outcome to ActivityStack, which shows the warning for this
     * device name.
     */
    override fun onUpdateResult(result: TaskOutcome, deviceName: String) {
        ActivityStack.instance.showFirmwareUpdateWarning(result, deviceName)
    }

    /**
     * Power changes are ignored here.
     */
    override fun onPowerChanged(powerOn: Boolean) {
    }

    /**
     * Delegates the configuration outcome to ActivityStack, which shows the warning for this
     * device name.
     */
    override fun onDeviceResult(result: ConfigStatus, deviceName: String) {
        ActivityStack.instance.showVoiceChangeWarning(result, deviceName)
    }

    /**
     * Each branch also checks the model class, and a mismatched class is ignored. Branches 26 and
     * 42 ignore the model's contents and redraw from the controller's cached device state. Branch
     * 27 casts without checking the class.
     */
    override fun onStatus(data: MqttModel) {
        // Branches are keyed by the ordinal of the model type.
        when (data.type.ordinal) {
            0 -> if (data is PoseMqttModel) {
                mapViewRef?.get()?.setRobotPose(data.pose)
            }
            17 -> if (data is DockPoseMqttModel) {
                mapViewRef?.get()?.setChargerPose(data.pose)
            }
            6 -> if (data is ExploreMapMqttModel) {
                mapViewRef?.get()?.setSelectionRect(data.map.bounds)
            }
            // A full explore map turns editing off, resets the selection rectangle and then
            // redraws every view through refreshAllViews.
            13 -> if (data is EntireExploreMapMqttModel) {
                mapViewRef?.get()?.setEditEnabled(false)
                mapViewRef?.get()?.setSelectionRect(data.map.bounds)
                refreshAllViews()
            }
            7 -> if (data is SweepMapMqttModel) {
                mapViewRef?.get()?.setViewport(data.map.bounds)
            }
            14 -> if (data is EntireSweepMapMqttModel) {
                mapViewRef?.get()?.setViewport(data.map.bounds)
            }
            15 -> if (data is RoboTrackMqttModel) {
                // Passes dataStart plus the number of track points. For example, dataStart 300
                // with 50 points passes 350.
                mapViewRef?.get()?.setMapMode(data.dataStart + data.trackPoints.size)
            }
            // These two notification keys turn editing off here, while the same keys inside a
            // DeviceEventsMqttModel (branch 40) turn it on.
            29 -> if (data is NotificationSystemEventMqttModel &&
                (data.key == NotificationSystemEventKey.RELOCALIZATION_FAILED ||
                        data.key == NotificationSystemEventKey.ALIGN_REFRESH)
            ) {
                mapViewRef?.get()?.setEditEnabled(false)
            }
            // A virtual-walls reply redraws the walls and resolves saveSmartDoorRegions with true
            // before its timeout can send false.
            8 -> if (data is VirtualWallsMqttModel) {
                mapViewRef?.get()?.setVirtualWalls(data.points)
                replaceRegionSubject?.onNext(true)
                replaceRegionSubject?.onComplete()
                smartDoorsTimer?.dispose()
            }
            // Resolves a pending saveRegions with true, cancels its timeout and clears both
            // fields, then redraws the regions.
            24 -> if (data is SweepRegionsMqttModel) {
                smartSweepSubject?.onNext(true)
                smartSweepSubject?.onComplete()
                smartSweepSubject = null
                saveRegionsTimer?.dispose()
                saveRegionsTimer = null
                mapViewRef?.get()?.setWalls(data.rawRegions)
            }
            25 -> if (data is SweepingRegionsMqttModel) {
                mapViewRef?.get()?.setZones(data.regions)
            }
            41 -> if (data is MopModeMqttModel) {
                controllerRef?.get()?.updateFanSpeed(data.mopMode)
            }
            38 -> if (data is WaterBoxMqttModel) {
                controllerRef?.get()?.updateWaterBox(data.on)
            }
            28 -> if (data is SweepMopModeMqttModel) {
                controllerRef?.get()?.updateSweepMopMode(data.mode)
            }
            30 -> if (data is SweepDirectionMqttModel) {
                controllerRef?.get()?.updateSweepDirection(data.direction)
            }
            21 -> if (data is SweepFanModeMqttModel) {
                controllerRef?.get()?.updateSweepFanMode(data.mode)
            }
            39 -> if (data is DyeingMapMqttModel) {
                when (data.command) {
                    // Dyeing data arrived: both getDyeingTimerOrNull and resetDyeingMap callers
                    // succeed, their timeouts are cancelled, and the five-second poll stops.
                    DyeingMapCommand.REQUIRE_DYEING_MAP_DATA -> {
                        dyeingSubject?.onNext(true)
                        dyeingSubject?.onComplete()
                        dyeingSubject = null
                        dyeingSubjectTimer?.dispose()
                        dyeingSubjectTimer = null
                        dyeingResetSubject?.onNext(true)
                        dyeingResetSubject?.onComplete()
                        dyeingResetSubject = null
                        dyeingResetTimer?.dispose()
                        dyeingResetTimer = null
                        dyeingTimer?.dispose()
                        dyeingTimer = null
                        mapViewRef?.get()?.refresh()
                    }
                    // The device is calculating, so dyeing data is requested every five seconds
                    // until a REQUIRE_DYEING_MAP_DATA reply stops the poll. Any earlier poll is
                    // disposed first, so at most one runs.
                    DyeingMapCommand.CALC_DYEING_MAP -> {
                        dyeingTimer?.dispose()
                        val dispose = Observable
                            .interval(5L, TimeUnit.SECONDS, Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                onError = errorHandler,
                                onNext = {
                                    getDeviceRef()?.get()?.requestDyeingMapData()
                                }
                            )
                        disposables.add(dispose)
                        dyeingTimer = dispose
                    }
                    // A reply without smartDoors data leaves the pending query to its own
                    // 15-second timeout.
                    DyeingMapCommand.QUERY_SMART_DOORS -> {
                        val smartDoorsData = data.smartDoors
                        if (smartDoorsData != null) {
                            mapViewRef?.get()?.setVirtualWallList(smartDoorsData)
                            val current = querySmartDoorsSubject
                            if (current != null && !current.hasComplete()) {
                                querySmartDoorsSubject?.onNext(true)
                                querySmartDoorsSubject?.onComplete()
                            }
                            querySmartDoorsSubject = null
                            querySmartDoorsTimer?.dispose()
                            querySmartDoorsTimer = null
                        }
                    }
                    // Completing without a value makes saveSmartDoors succeed. Polling for dyeing
                    // data then begins, as for CALC_DYEING_MAP.
                    DyeingMapCommand.UPDATE_SMART_DOORS -> {
                        updateSmartDoorsSubject?.onComplete()
                        updateSmartDoorsSubject = null
                        smartDoorsSaveTimer?.dispose()
                        smartDoorsSaveTimer = null
                        dyeingTimer?.dispose()
                        val dispose = Observable
                            .interval(5L, TimeUnit.SECONDS, Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                onError = errorHandler,
                                onNext = {
                                    getDeviceRef()?.get()?.requestDyeingMapData()
                                }
                            )
                        disposables.add(dispose)
                        dyeingTimer = dispose
                    }
                    DyeingMapCommand.GET_SMART_SWEEP_INFO -> {
                        mapViewRef?.get()?.clearSelection()
                    }
                    else -> {}
                }
            }
            // Events with other keys are skipped. Each matching event turns map editing on.
            40 -> if (data is DeviceEventsMqttModel) {
                for (notification in data.events) {
                    if (notification.key != NotificationSystemEventKey.ALIGN_REFRESH &&
                        notification.key != NotificationSystemEventKey.RELOCALIZATION_FAILED
                    ) {
                        continue
                    }
                    mapViewRef?.get()?.setEditEnabled(true)
                }
            }
            // Redraws the drawing-sweep tracks from the controller's cache rather than from this
            // message.
            26 -> {
                deviceConnectionRef?.get()?.getDeviceState()?.drawingSweepTracks?.let {
                    mapViewRef?.get()?.setRegionPoints(it.tracks)
                }
            }
            // Copies the response's success flag into dataReady.
            27 -> updateLocalFlag(data as SetMapResponseMqttModel)
            // Only runs when the controller has cached smartAreaProperty. It redraws the path
            // points and resolves both querySmartArea and saveSmartAreas with true; without the
            // cache, both wait for their timeouts.
            42 -> {
                deviceConnectionRef?.get()?.getDeviceState()?.smartAreaProperty?.let {
                    mapViewRef?.get()?.setPathPoints(it.data)
                    val areaSubject = smartAreaSubject
                    if (areaSubject != null && !areaSubject.hasComplete()) {
                        smartAreaSubject?.onNext(true)
                        smartAreaSubject?.onComplete()
                    }
                    smartAreaSubject = null
                    smartAreaTimer?.dispose()
                    smartAreaTimer = null
                    val saveSubject = saveSmartAreasSubject
                    if (saveSubject != null && !saveSubject.hasComplete()) {
                        saveSmartAreasSubject?.onNext(true)
                        saveSmartAreasSubject?.onComplete()
                    }
                    saveSmartAreasSubject = null
                    saveSmartAreasTimer?.dispose()
                    saveSmartAreasTimer = null
                }
            }
            else -> {}
        }
    }

    fun backHome() {
        deviceConnectionRef?.get()?.backHome()
    }

    fun findMe() {
        deviceConnectionRef?.get()?.findMe()
    }

    fun startEdgeSweep() {
        deviceConnectionRef?.get()?.startEdgeSweep()
    }

    fun autoExplore() {
        deviceConnectionRef?.get()?.startAutoExplore()
    }

    fun startSmartSweep(regions: ArrayList<SmartSweepModel>) {
        deviceConnectionRef?.get()?.startSmartSweep(regions)
    }

    /**
     * Rooms can be used only while the device keeps its dyeing (room) map enabled.
     */
    fun isCleanAllowed(): Boolean =
        deviceConnectionRef?.get()?.getDeviceState()?.isDyeingMapEnabled == true

    /**
     * True while a room calculation runs: dyeing data is polled until it arrives.
     */
    fun isDyeingInProgress(): Boolean = dyeingTimer != null

    fun shouldPromptFirmwareUpdate(): Boolean =
        deviceConnectionRef?.get()?.getDeviceState()?.shouldUpdateFirmware == true

    fun getSweepFanModeSubject(): BehaviorSubject<Int>? =
        deviceConnectionRef?.get()?.getDeviceState()?.sweepFanModeBehaviorSubject

    fun getSweepDirectionSubject(): BehaviorSubject<Int>? =
        deviceConnectionRef?.get()?.getDeviceState()?.sweepDirectionBehaviorSubject

    fun getFeatureFlagOneSubject(): BehaviorSubject<Boolean>? =
        deviceConnectionRef?.get()?.getDeviceState()?.childSafetyLockStatus

    fun getFeatureFlagTwoSubject(): BehaviorSubject<Boolean>? =
        deviceConnectionRef?.get()?.getDeviceState()?.smartPressurization

    fun getFeatureStatusSubject(): BehaviorSubject<SilenceModeMqttModel>? =
        deviceConnectionRef?.get()?.getDeviceState()?.dndData

    // Firmware gates: the version must reach the minimum that the app config names for the feature.
    fun isFirmwareAtMostMinB(): Boolean = isFirmwareAtLeast(AppVersionConfig.instance.storeUrl)

    /**
     * Which AppVersionConfig value is used depends on isFrankfurtRegion. isMoreFunctionSupported
     * chooses its minimum the same way.
     */
    fun isFirmwareAtMostMinH(): Boolean = isFirmwareAtLeast(
        if (deviceConnectionRef?.get()?.isFrankfurtRegion() == true) AppVersionConfig.instance.changelog
        else AppVersionConfig.instance.downloadUrl
    )

    fun isFirmwareAtLeastMinE(): Boolean = isFirmwareAtLeast(AppVersionConfig.instance.countryCode)

    fun isFirmwareBelowTarget(): Boolean = isFirmwareAtLeast(AppVersionConfig.instance.locale)

    fun isCompleteWithMinimumFirmwareCodeExtension(): Boolean = isFirmwareAtLeast(AppVersionConfig.instance.platform)

    fun isMoreFunctionSupported(): Boolean = isFirmwareAtLeast(
        if (deviceConnectionRef?.get()?.isFrankfurtRegion() == true) AppVersionConfig.instance.supportEmail
        else AppVersionConfig.instance.websocketUrl
    )

    // The app config (R.raw.content) has no minimum for these features.
    private val noConfiguredMinimum: String? = null

    /**
     * Returns false when no version is known or the minimum is null. Otherwise it passes unless
     * VersionComparator reports ASCENDING.
     */
    private fun isFirmwareAtLeast(minVersion: String?): Boolean {
        val version = deviceConnectionRef?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: deviceConnectionRef?.get()?.getDevice()?.softwareVersion ?: return false
        if (minVersion == null) {
            return false
        }
        return VersionComparator.compare(version, minVersion) != ComparisonResult.ASCENDING
    }

    companion object {
        /**
         * Maximum number of points per page sent by sendSweepTracks. The page count is the total
         * point count divided by this value, rounded up.
         */
        private const val PAGE_SIZE = 1000
    }
}
