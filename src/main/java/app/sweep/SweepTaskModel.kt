/*
 * Backs a cleaning-history screen: it loads sweep totals and the task list from the controller's
 * update-mode API, then fetches per-task detail, map binaries and sweep details on demand, caching
 * each on the TaskResultWrapper so repeat calls return Single.just. Totals and the list reach
 * observers through BehaviorSubjects on the main thread, and failures become PlaybackListener
 * callbacks. fetchSweepTotals must run first, since its success triggers the list load and
 * fetchSweepDetail searches that list. The controller and listener are held weakly, so a cleared
 * reference ends a call quietly or with an error Single.
 */
package app.sweep

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import app.activity.BaseViewModel
import app.device3.DeviceController
import app.device3.DeviceRegistry
import app.device3.RobotCommand
import app.device3.getUpdateMode
import app.error.ErrorCode
import app.error.InvalidDeviceInfoException
import app.map2.MapCanvas
import app.map2.MapSnapshot
import app.map2.PointF
import app.map2.Pose
import app.map2.RleDecoder
import app.map2.Size
import app.map2.Line
import app.mqtt.model.RegionMqttModel
import app.version.VersionComparator
import alexa.AppVersionConfig
import alexa.ErrorMapper
import alexa.MapRenderer
import alexa.UnitConverter
import com.dorrinia.android.common_models.moshi.DeviceTask
import com.dorrinia.android.common_models.moshi.SweepDetailMoshi
import com.dorrinia.android.common_models.moshi.TaskMoshi
import com.dorrinia.android.common_models.utils.ComparisonResult
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import retrofit2.HttpException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.util.Date
import kotlin.math.ceil
import kotlin.math.round

class SweepTaskModel : BaseViewModel() {
    /**
     * Held weakly so the model does not keep the controller alive; every fetch re-reads it and
     * stops if it has been cleared.
     */
    var robotRef: WeakReference<DeviceController>? = null
    /**
     * Receives error outcomes: onStopped for login-related codes, onFinished for FORBIDDEN,
     * onProgress with a warning string otherwise.
     */
    var viewRef: WeakReference<PlaybackListener>? = null
    /**
     * points, areas and zones are set by the caller and are only read by renderMap, which passes
     * them to the composer.
     */
    var points: java.util.ArrayList<PointF>? = null
    var areas: java.util.ArrayList<Line>? = null
    var zones: java.util.ArrayList<RegionMqttModel>? = null
    var mapId: String? = null
    var taskName: String? = null
    /**
     * Written only by the currentTask setter; it is -1 when the task is not in the latest emitted
     * list and null when no list has been emitted yet.
     */
    var selectedIndex: Int? = null
        private set

    /**
     * The totals subjects start at "0", so observers show zeros until fetchSweepTotals succeeds.
     */
    val areaSubject = BehaviorSubject.createDefault("0")
    val timeSubject = BehaviorSubject.createDefault("0")
    val countSubject = BehaviorSubject.createDefault("0")
    /**
     * Has no initial value; fetchSweepDetail and the currentTask setter read its latest list,
     * which exists only after fetchTaskList succeeds.
     */
    val tasksSubject = BehaviorSubject.create<List<TaskResultWrapper>>()

    var currentTask: TaskResultWrapper? = null
        set(value) {
            field = value
            value?.let {
                // indexOf uses equals on the wrapper. Setting currentTask to null skips this block
                // and leaves selectedIndex at its previous value.
                selectedIndex = tasksSubject.value?.indexOf(value)
            }
        }

    /**
     * regionData is always passed to the composer as the cache, while edgeData is passed only for
     * tasks that are not edge sweeps.
     */
    val regionData = MapCanvas()
    val edgeData = MapCanvas()
    var mapBitmap: Bitmap? = null
        private set

    /**
     * Holds every fetch subscription so clearDisposables can end them together.
     */
    private val disposables = CompositeDisposable()

    // -------------------------------------------------------------------------
    // isDocking / isEnabledOnDevice
    // -------------------------------------------------------------------------

    fun isDocking(): Boolean = robotRef?.get()?.deviceState?.isDyeingMapEnabled ?: false

    /**
     * Compares with true so a null device or a null flag yields false.
     */
    fun isEnabledOnDevice(): Boolean = robotRef?.get()?.device?.isTrial == true

    // -------------------------------------------------------------------------
    // Sweep totals
    // -------------------------------------------------------------------------

    fun fetchSweepTotals() {
        // Both a live controller and a device id are required; if either is missing the call
        // returns without emitting or notifying.
        val device = robotRef?.get() ?: return
        val deviceId = robotRef?.get()?.device?.deviceId ?: return

        disposables.add(
            device.getUpdateMode().getSweepTotal(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ error ->
                    when (error) {
                        is HttpException -> {
                            // The same status-to-callback mapping is repeated in fetchTaskList, so
                            // a change to one should be mirrored in the other.
                            val deviceError = ErrorMapper.instance.toDeviceError(error)
                            when {
                                deviceError?.error == ErrorCode.INVALID_REFRESH_TOKEN
                                        || deviceError?.error == ErrorCode.INVALID_USER_ID
                                        || deviceError?.error == ErrorCode.NO_LOGIN_INFO ->
                                    viewRef?.get()?.onStopped()
                                deviceError?.error == ErrorCode.FORBIDDEN ->
                                    viewRef?.get()?.onFinished()
                                deviceError?.error == ErrorCode.SERVER_INTERNAL_ERROR
                                        || deviceError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED
                                        || deviceError?.error ?: null == ErrorCode.SERVER_BAD_GETAWAY ->
                                    viewRef?.get()?.onProgress(R.string.warning_server_error)
                                else ->
                                    viewRef?.get()?.onProgress(R.string.warning_network_error)
                            }
                        }
                        is ConnectException ->
                            viewRef?.get()?.onProgress(R.string.warning_network_timeout)
                        else ->
                            viewRef?.get()?.onProgress(R.string.warning_network_error)
                    }
                }, { total ->
                    val totalArea = ceil(total.totalArea ?: 0.0).toInt()
                    // The division is on Doubles, so round() sees the fraction: 179999 ms gives
                    // about 2.99999 minutes and round() makes it 3.
                    val totalTime = round((total.totalDuration ?: 0L) / 60.0 / 1000).toInt()
                    // Each null field from the server falls back to zero rather than failing the
                    // update.
                    val sweeps = total.sweepCount ?: 0L
                    areaSubject.onNext(UnitConverter.instance.convertAreaForDisplay(totalArea).toString())
                    timeSubject.onNext(totalTime.toString())
                    countSubject.onNext(sweeps.toString())
                    // The task list is requested only after totals succeed, so a totals error
                    // leaves tasksSubject without a value.
                    fetchTaskList()
                })
        )
    }

    // -------------------------------------------------------------------------
    // Task list
    // -------------------------------------------------------------------------

    private fun fetchTaskList() {
        val device = robotRef?.get() ?: return
        val deviceId = robotRef?.get()?.device?.deviceId ?: return

        // includeDetails is false, so listed tasks may lack a result; fetchTaskDetail fills that
        // in later.
        disposables.add(
            device.getUpdateMode().listTasks(deviceId, includeDetails = false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ error ->
                    when (error) {
                        is HttpException -> {
                            val deviceError = ErrorMapper.instance.toDeviceError(error)
                            when {
                                deviceError?.error == ErrorCode.INVALID_REFRESH_TOKEN
                                        || deviceError?.error == ErrorCode.NO_LOGIN_INFO
                                        || deviceError?.error == ErrorCode.INVALID_USER_ID ->
                                    viewRef?.get()?.onStopped()
                                deviceError?.error == ErrorCode.FORBIDDEN ->
                                    viewRef?.get()?.onFinished()
                                deviceError?.error == ErrorCode.SERVER_INTERNAL_ERROR
                                        || deviceError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED
                                        || deviceError?.error ?: null == ErrorCode.SERVER_BAD_GETAWAY ->
                                    viewRef?.get()?.onProgress(R.string.warning_server_error)
                                else ->
                                    viewRef?.get()?.onProgress(R.string.warning_network_error)
                            }
                        }
                        else ->
                            viewRef?.get()?.onProgress(R.string.warning_network_error)
                    }
                }, { response ->
                    tasksSubject.onNext(response.map { TaskResultWrapper(it) })
                })
        )
    }

    // -------------------------------------------------------------------------
    // Task detail
    // -------------------------------------------------------------------------

    fun fetchTaskDetail(task: TaskResultWrapper): Single<TaskMoshi> {
        // A cleared controller gives InvalidDeviceInfoException, while a missing device id gives
        // NullPointerException, so callers can tell the two apart.
        val device = robotRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())

        val deviceId = robotRef?.get()?.device?.deviceId
        val result = task.task.result

        // The device id is checked before the cache, so even a task with a stored result fails
        // when the id is unavailable.
        if (deviceId == null) {
            return Single.error(NullPointerException())
        } else if (result != null) {
            return Single.just(task.task)
        }

        return device.getUpdateMode().getTask(deviceId, task.task.taskId).map {
            // Replacing the wrapper's task stores the fetched result, so the next call takes the
            // Single.just branch.
            task.task = it
            it
        }
    }

    fun fetchTaskBinary(task: TaskResultWrapper): Single<MapSnapshot> {
        val device = robotRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())

        // The explore map's id, origin, size and resolution all come from the decoded task result;
        // without it nothing can be fetched.
        val taskResult = task.task.decodeTaskResult()
        var explore = task.map

        return if (taskResult == null) {
            Single.error(NullPointerException())
        } else if (explore != null) {
            Single.just(explore)
        } else {
            device.getUpdateMode().getMapDetail(taskResult.exploreMap.mapId).map {
                // The response body is Base64 text holding run-length-encoded cells, decoded in
                // that order into the raw grid.
                val rle = Base64.decode(it.body()?.bytes(), Base64.DEFAULT)
                val raw = RleDecoder.decode(rle)

                // The snapshot is stamped with the current time; a null decode result becomes an
                // empty grid, not an error.
                explore = MapSnapshot(
                    PointF(taskResult.exploreMap.realX, taskResult.exploreMap.realY),
                    Size(taskResult.exploreMap.dimensionX, taskResult.exploreMap.dimensionY),
                    PointF(taskResult.exploreMap.resolutionX, taskResult.exploreMap.resolutionY),
                    Date().time,
                    raw ?: ByteArray(0)
                )

                // Cached on the wrapper so later calls for the same task skip the download.
                task.map = explore
                explore
            }
        }
    }

    fun fetchMapBinary(task: TaskResultWrapper): Single<MapSnapshot> {
        val device = robotRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())

        val decodeTaskResult = task.task.decodeTaskResult()
        var dyeingMap = task.dyeingMap

        // A null at any step of the chain to mapId means no dyeing map exists, so this returns an
        // error before checking the cache.
        if (decodeTaskResult?.smartSweeps?.dyingMapMoshi?.mapId == null) {
            return Single.error(NullPointerException())
        } else if (dyeingMap != null) {
            return Single.just(dyeingMap)
        }

        // The non-null assertion rests on the mapId check above.
        val mapDetail = device.getUpdateMode().getMapDetail(decodeTaskResult.smartSweeps?.dyingMapMoshi?.mapId!!)

        return mapDetail.map {
            val rle = Base64.decode(it.body()?.bytes(), Base64.DEFAULT)
            val raw = RleDecoder.decode(rle)

            decodeTaskResult.smartSweeps?.let { smartSweeps ->
                dyeingMap = MapSnapshot(
                    PointF(smartSweeps.dyingMapMoshi.realX, smartSweeps.dyingMapMoshi.realY),
                    Size(smartSweeps.dyingMapMoshi.dimensionX, smartSweeps.dyingMapMoshi.dimensionY),
                    PointF(smartSweeps.dyingMapMoshi.resolutionX, smartSweeps.dyingMapMoshi.resolutionY),
                    Date().time,
                    raw ?: ByteArray(0)
                )
                // Stored on the wrapper so the next call returns it from the cache.
                task.dyeingMap = dyeingMap
            }

            dyeingMap
        }
    }

    // -------------------------------------------------------------------------
    // Sweep detail
    // -------------------------------------------------------------------------

    fun fetchSweepDetail(taskId: String): Single<SweepDetailMoshi> {
        val device = robotRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())

        // Looks up the wrapper by id in the latest emitted list; before the list loads, or for an
        // unknown id, the result is a NullPointerException error.
        val task = tasksSubject.value?.find { it.task.taskId == taskId }

        if (task == null) {
            return Single.error(NullPointerException())
        } else if (task.taskDetail != null) {
            // A cached detail is returned before the device id is checked, so it still works while
            // the id is unavailable.
            return Single.just(task.taskDetail!!)
        }

        val deviceId = robotRef?.get()?.device?.deviceId
        if (deviceId == null) {
            return Single.error(NullPointerException())
        }

        return device.getUpdateMode().getSweepDetail(deviceId, taskId).map {
            // Cached on the wrapper found above, not on the caller's copy.
            task.taskDetail = it
            it
        }
    }

    // -------------------------------------------------------------------------
    // Water box support check
    // -------------------------------------------------------------------------

    fun isWaterBoxSupported(): Boolean {
        // Each of manufacturer, model and firmware must be known, or the feature is reported
        // unsupported.
        val manufacturerId = robotRef?.get()?.device?.manufacturerId
        val modelId = robotRef?.get()?.device?.modelId
        // The live firmware version from device state wins; the device record's software version
        // is the fallback.
        val firmwareVersion = robotRef?.get()?.deviceState?.currentFirmwareVersion
            ?: robotRef?.get()?.device?.softwareVersion

        return if (manufacturerId == null || modelId == null || firmwareVersion == null) {
            false
        } else {
            (DeviceRegistry.instance.supportsFeature(
                RobotCommand.WATER_BOX_1,
                manufacturerId,
                modelId
            ) ||
                    DeviceRegistry.instance.supportsFeature(
                        RobotCommand.WATER_BOX_2,
                        manufacturerId,
                        modelId
                    )) && VersionComparator.compare(
                firmwareVersion,
                AppVersionConfig.instance.analyticsKey.orEmpty()
            ) != ComparisonResult.ASCENDING
        }
    }

    // -------------------------------------------------------------------------
    // Map rendering
    // -------------------------------------------------------------------------

    fun renderMap(context: Context) {
        // Maps each smart-sweep id to its count, skipping zero counts: infos (id 3, number 2) and
        // (id 5, number 0) give {3=2}.
        val tasks = HashMap<Int, Int>()
        currentTask?.task?.taskResult?.smartSweeps?.smartSweepInfos?.forEach {
            if (it.number > 0) {
                tasks[it.id.toInt()] = it.number
            }
        }

        // Zones are only drawn for region, spot and track tasks
        val task = currentTask?.task?.task
        // True for every task type other than the three listed, and it also sets canvasNeedsUpdate
        // below.
        val notRegionTask = task != DeviceTask.SWEEP_REGION.rawValue &&
                task != DeviceTask.SWEEP_SPOT.rawValue &&
                task != DeviceTask.SWEEP_TRACK.rawValue

        // Without a dock pose the composer receives null and no pose is passed.
        val pose = currentTask?.task?.taskResult?.dockPose?.let {
            Pose(
                it.x, it.y, it.z,
                it.yaw, it.roll, it.pitch
            )
        }

        // Edge sweeps pass null, so the edge canvas is left out of their image.
        val eMap = if (task == DeviceTask.EDGE_SWEEP.rawValue) {
            null
        } else {
            edgeData
        }

        // A local copy is used, so the property keeps its zones for later region renders.
        val zones = if (notRegionTask) {
            null
        } else {
            this.zones
        }

        val composer = MapRenderer.Composer
        // The composed bitmap replaces mapBitmap; a new render overwrites the previous image.
        mapBitmap = composer.compose(
            context = context,
            mapDataCache = regionData,
            mapData = eMap,
            pose = pose,
            translatedPositionSet = areas,
            areasToClean = zones,
            recentPositions = points,
            all = false,
            indexHashMap = tasks,
            canvasNeedsUpdate = notRegionTask
        )
    }

    override fun clearDisposables() {
        // Disposing ends every running fetch, and RxJava disposes anything added afterwards at
        // once, so this belongs only at the end of the model's life.
        disposables.dispose()
        disposables.clear()
    }
}
