package app.loadmap.history

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import alexa.ErrorMapper
import alexa.MapRenderer
import app.activity.BaseViewModel
import app.device3.DeviceController
import app.device3.DeviceEventListener
import app.device3.getUpdateMode
import app.error.ErrorCode
import app.error.InvalidDeviceInfoException
import app.map2.Line
import app.map2.MapSnapshot
import app.map2.PointF
import app.map2.Pose
import app.map2.RleDecoder
import app.map2.Size
import app.mqtt.model.ModelType
import app.mqtt.model.MqttModel
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RegionType
import app.mqtt.model.SetMapResponseMqttModel
import app.rx.schedulers.AndroidSchedulers
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.MapRegionType
import com.dorrinia.android.common_models.moshi.TaskMoshi
import com.dorrinia.android.common_models.moshi.TaskResultMoshi
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import retrofit2.HttpException
import logging.Logger
import java.lang.ref.WeakReference
import java.net.ConnectException

/**
 * EN: MapPresetPresenter manages the data and logic for map history and favorite preset management.
 * It handles fetching map metadata, rendering previews via MapRenderer,
 * and updating device properties to pin/unpin maps as presets.
 *
 * VI: MapPresetPresenter quản lý dữ liệu và logic cho lịch sử bản đồ và quản lý cài đặt nhanh yêu thích.
 * Nó xử lý việc lấy metadata bản đồ, kết xuất bản xem trước qua MapRenderer,
 * và cập nhật thuộc tính thiết bị để ghim/bỏ ghim bản đồ làm cài đặt nhanh.
 */
class MapPresetPresenter: BaseViewModel(), DeviceEventListener {

    var device: DeviceMoshi? = null

    var container: WeakReference<DeviceController>? = null
        set(value) {
            field = value
            // The field is assigned first so the two reads below see the new controller. Clearing
            // the container also clears device.
            container?.get()?.setViewRef(WeakReference(this))
            device = container?.get()?.getDevice()
        }

    @SuppressLint("StaticFieldLeak")
    var context: Context? = null

    var view: WeakReference<MapActionCallbacks>? = null

    private val disposables = CompositeDisposable()

    val presetsSubject = BehaviorSubject.create<ArrayList<LoadMapPresetData>>()

    val sweepHistorySubject = BehaviorSubject.create<List<TaskMoshi>>()

    val taskDetails = HashMap<String, BehaviorSubject<TaskResultMoshi>>()

    val maps = arrayListOf<LoadMapCacheData>()

    val presetCount: Int get() {
        return presetsSubject.value?.size ?: 0
    }

    var presetType: SweepListType = SweepListType.PresetType

    /**
     * idKeys and nameKeys are parallel: index i pairs one slot's id key with its name key. Every
     * loop below walks indices 0..5, so both lists must keep exactly six entries in the same
     * order.
     */
    private val idKeys = listOf("fav_map_1_id", "fav_map_2_id", "fav_map_3_id", "fav_map_4_id", "fav_map_5_id", "fav_map_6_id")
    private val nameKeys = listOf("fav_map_1_name", "fav_map_2_name", "fav_map_3_name", "fav_map_4_name", "fav_map_5_name", "fav_map_6_name")

    private fun renderMapPreview(mapId: String) {
        val context = this.context
        if (context == null) {
            return
        }

        val map = maps.firstOrNull{it.mapId == mapId}?.exploreMap
        if (map == null) {
            return
        }

        // Without a dock pose, null is passed, and the renderer receives no dock.
        val dockPose = map.dockPose?.let {
            Pose(it.x, it.y, it.z, it.yaw, it.roll, it.pitch)
        }
        val lines = map.virtualWalls?.map {
                    Line(
                            0,
                            startPoint = PointF(
                                    it.startPoint.x,
                                    it.startPoint.y
                            ),
                            endPoint = PointF(
                                    it.endPoint.x,
                                    it.endPoint.y
                            )
                    )
                }?.toCollection(arrayListOf())
        val regions = arrayListOf<RegionMqttModel>()
        map.sweepRegions?.forEach {
            regions.add(RegionMqttModel(
                    null,
                    label = it.name ?: "",
                    points = it.points?.map { point -> PointF(point.x, point.y) }?.toTypedArray() ?: emptyArray(),
                    type = RegionType.SWEEP,
                    radius = it.rad ?: 0f,
                    number = it.count ?: 0
            ))
        }
        // For forbidden regions, the region type comes from the stored type code. A missing or
        // unknown code falls back to SWEEP.
        map.forbiddenRegions?.forEach {
            regions.add(RegionMqttModel(
                    null,
                    label = it.name ?: "",
                    points = it.points?.map { point -> PointF(point.x, point.y) }?.toTypedArray() ?: emptyArray(),
                    type = RegionType.findByCode((it.regionType ?: MapRegionType.SWEEP).rawValue.toInt()) ?: RegionType.SWEEP,
                    radius = it.rad ?: 0f,
                    number = it.count ?: 0
            ))
        }

        val bitmap = MapRenderer.compose(
                context = context,
                mapDataCache = maps.firstOrNull{ it.mapId == mapId }?.exploreMapDataCache ?: return,
                mapData = null,
                pose = dockPose,
                translatedPositionSet = lines,
                areasToClean = regions,
                recentPositions = null,
                all = false,
                indexHashMap = null,
                canvasNeedsUpdate = false
        )

        val cache = maps.firstOrNull{ it.mapId == mapId }

        // A null bitmap puts the map back to PENDING, so selecting it again retries the binary
        // fetch.
        if (bitmap != null) {
            cache?.state = LoadStatus.FINISHED
            cache?.bitmapSubject?.onNext(bitmap)
        } else {
            cache?.state = LoadStatus.PENDING
        }
    }


    private fun fetchMapBinary(mapId: String) {

        val cache = maps.firstOrNull {
            it.mapId == mapId
        }

        // LOADING makes selectMap ignore this map until the request ends with FINISHED or PENDING.
        cache?.state = LoadStatus.LOADING

        val model = container?.get()?.getUpdateMode()?.getMapDetail(mapId) ?: return
        model.observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    Logger.info("get map binary success")
                    var data = it.body()?.bytes()
                    if (data != null) {
                        // Any failure while decoding, including a payload shorter than the three
                        // header bytes checked below, is swallowed. In that case data keeps the
                        // value read from the response.
                        try {
                            val decodeData = Base64.decode(data, Base64.DEFAULT)
                            // check if rle data
                            if (decodeData[0] == 0x52.toByte() &&
                                    decodeData[1] == 0x4c.toByte() &&
                                    decodeData[2] == 0x45.toByte()) {
                                data = RleDecoder.decode(decodeData)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Resetting to PENDING lets selectMap start this fetch again later.
                    if (data == null) {
                        maps.firstOrNull {
                            it.mapId == mapId
                        }?.state = LoadStatus.PENDING
                        return@subscribe
                    }
                    val m = maps.firstOrNull {
                        it.mapId == mapId
                    }?.exploreMap

                    // The snapshot needs the metadata's origin, dimensions and resolution. Without
                    // exploreMap the cache is not updated, and renderMapPreview then returns
                    // early.
                    if (m != null) {
                        val pose = PointF(m.realX, m.realY)
                        val size = Size(m.dimensionX, m.dimensionY)
                        val resolution = PointF(m.resolutionX, m.resolutionY)
                        val snapshot = MapSnapshot(
                                origin = pose,
                                dimension = size,
                                resolution = resolution,
                                timestamp = System.currentTimeMillis(),
                                data = data
                        )
                        val cacheData = maps.firstOrNull {
                            it.mapId == mapId
                        }?.exploreMapDataCache
                        cacheData?.update(snapshot)
                    }

                    renderMapPreview(mapId)
                }, {
                    maps.firstOrNull {
                        it.mapId == mapId
                    }?.state = LoadStatus.PENDING
                } )
                .also {disposables.add(it)}
    }

    private fun fetchMapDetails(mapId: String) {

        val cache = maps.firstOrNull {
            it.mapId == mapId
        }

        cache?.state = LoadStatus.LOADING

        val model = container?.get()?.getUpdateMode()?.getMap(mapId) ?: return
        model.subscribeBy({ _ ->
            maps.firstOrNull {
                it.mapId == mapId
            }?.state = LoadStatus.PENDING
        }, { moshi ->
            maps.firstOrNull {
                it.mapId == mapId
            }?.exploreMap = moshi
            // The binary fetch starts only after exploreMap is stored, because the snapshot is
            // built from that metadata.
            fetchMapBinary(mapId)
        })
                .also {disposables.add(it)}
    }

    private fun updateFavouriteList(device: DeviceMoshi) {
        val data = ArrayList<LoadMapPresetData>()
        // Only slots that have an id become presets, kept in slot order, and the name may be null.
        // Example: ids in slots 1 and 4 only give a list of two.
        for (i in 0..5) {
            val mapId = device.properties?.get(idKeys[i])
            if (mapId != null) {
                val mapName = device.properties?.get(nameKeys[i])
                val mapData = LoadMapPresetData(mapId = mapId, mapName = mapName)
                data.add(mapData)
            }
        }
        for (m in data) {
            val map = maps.firstOrNull{it.mapId == m.mapId}
            if (map == null) {
                maps.add(LoadMapCacheData(
                        mapId = m.mapId
                ))
            }
            // Details are fetched again for every preset on each refresh, including maps already
            // cached. This puts each one back into LOADING.
            fetchMapDetails(m.mapId)
        }
        // presetCount reads the value emitted here.
        presetsSubject.onNext(data)
    }

    private fun onSetMapResponse(data: SetMapResponseMqttModel) {
        view?.get()?.onLoadingChanged(data.successful)
    }

    fun isFavourite(mapId: String): Boolean {
        for (key in idKeys) {
            device?.properties?.get(key)?.let {
                if (it == mapId) {
                    return true
                }
            }
        }
        return false
    }

    fun removeFavourite(deviceId: String, mapId: String) {
        var idKey: String? = null
        var nameKey: String? = null
        // Only the first slot holding mapId is cleared. The id and name are deleted by two
        // separate requests, and each one refreshes device and the favourite list when it
        // succeeds. onClose is called without waiting for either request.
        for (i in 0..5) {
            val id = device?.properties?.get(idKeys[i])
            if (id != null && id == mapId) {
                idKey = idKeys[i]
                nameKey = nameKeys[i]
                break
            }
        }
        if (idKey != null) {
            deleteMapProperty(deviceId, idKey)
        }
        if (nameKey != null) {
            deleteMapProperty(deviceId, nameKey)
        }
        view?.get()?.onClose()
    }

    override fun release() {
        context = null
        if (!disposables.isDisposed) {
            disposables.dispose()
            disposables.clear()
        }
    }

    /**
     * EN: Retrieves the list of previous sweep tasks associated with the specified device.
     * The results are pushed to [sweepHistorySubject].
     *
     * VI: Truy xuất danh sách các tác vụ quét trước đây liên kết với thiết bị được chỉ định.
     * Các kết quả được đẩy tới [sweepHistorySubject].
     */
    fun fetchSweepHistory(deviceId: String) {
        val model = container?.get()?.getUpdateMode()?.listTasks(deviceId, includeDetails = false) ?: return
        model.subscribe({
            sweepHistorySubject.onNext(it)
        }, {
            Logger.error("fetch sweep history failed")
            if (it is HttpException) {
                val deviceError = ErrorMapper.instance.toDeviceError(it)
                when (deviceError?.error) {
                    // Login-related errors close the screen through onCancel. Server 5xx codes
                    // show the server warning, and all other mapped errors show the generic
                    // network warning.
                    ErrorCode.INVALID_REFRESH_TOKEN,
                    ErrorCode.INVALID_USER_ID, 
                    ErrorCode.NO_LOGIN_INFO -> {
                        view?.get()?.onCancel()
                    }

                    ErrorCode.SERVER_INTERNAL_ERROR,
                    ErrorCode.SERVER_NOT_IMPLEMENTED,
                    ErrorCode.SERVER_BAD_GETAWAY -> {
                        view?.get()?.onProgressChanged(R.string.warning_server_error)
                    }

                    else -> {
                        view?.get()?.onProgressChanged(R.string.warning_network_error)
                    }
                }
            } else if (it is ConnectException) {
                view?.get()?.onProgressChanged(R.string.warning_network_timeout)
            } else {
                view?.get()?.onProgressChanged(R.string.warning_network_error)
            }
        })
                .also { disposables.add(it) }
    }


    /**
     * EN: Fetches the result data for a previous sweep task and stores its map in [maps].
     * Repeated calls for the same task return the subject created by the first call.
     *
     * VI: Lấy dữ liệu kết quả cho một tác vụ quét trước đó và lưu bản đồ của nó vào [maps].
     * Các lần gọi lặp lại cho cùng một tác vụ trả về subject được tạo ở lần gọi đầu tiên.
     */
    fun loadTaskResult(taskId: String): Observable<TaskResultMoshi> {
        // Once a task has an entry, later calls return it without a new request, whatever the
        // first request produced.
        if (taskDetails.containsKey(taskId)) {
            return taskDetails[taskId] ?: Observable.error(NullPointerException())
        }
        val deviceId = device?.deviceId ?: return Observable.error(NullPointerException())
        val model = container?.get()?.getUpdateMode() ?: return Observable.error(NullPointerException())
        val subject = BehaviorSubject.create<TaskResultMoshi>()
        // The subject is stored before the request starts, so a second call made while the request
        // is running gets the same subject.
        taskDetails[taskId] = subject
        // The result reaches the list rows, which touch views: it is handed over on the main thread.
        val observable = model.getTask(deviceId, taskId).observeOn(AndroidSchedulers.mainThread())
        observable.subscribeBy(onSuccess = {
            // When decodeTaskResult returns null, nothing is emitted on the subject.
            val data = it.decodeTaskResult() ?: return@subscribeBy
            val exploreMap = data.exploreMap
            // The shown code adds a mapId to maps only after checking for it, so each mapId has at
            // most one entry and firstOrNull finds it.
            val map = maps.firstOrNull { i ->
                i.mapId == exploreMap.mapId
            }
            if (map == null) {
                maps.add(LoadMapCacheData(mapId = exploreMap.mapId, exploreMap = exploreMap))
            } else {
                map.exploreMap = exploreMap
            }
            subject.onNext(data)
        }, onError = {
            Logger.error("load task result failed")
            taskDetails.remove(taskId)
        })
                .also { disposables.add(it) }
        return subject
    }

    /**
     * EN: Fetches the current properties of the device, copies them into [device]
     * and refreshes the favorite list.
     *
     * VI: Lấy các thuộc tính hiện tại của thiết bị, sao chép chúng vào [device]
     * và làm mới danh sách yêu thích.
     */
    fun fetchDeviceProperty(deviceId: String) {
        val model = container?.get()?.getUpdateMode()?.getDevice(deviceId) ?: return
        model.subscribe({
            // Only the properties are copied into the existing device. If device is null, nothing
            // is kept, but the favourite list is still rebuilt from the response.
            device?.properties = it.properties
            updateFavouriteList(it)
        }, {
            Logger.error("get device property failed")
            if (it is HttpException) {
                val deviceError = ErrorMapper.instance.toDeviceError(it)
                when (deviceError?.error) {
                    ErrorCode.INVALID_REFRESH_TOKEN,
                    ErrorCode.INVALID_USER_ID,
                    ErrorCode.NO_LOGIN_INFO -> {
                        view?.get()?.onCancel()
                    }

                    ErrorCode.SERVER_INTERNAL_ERROR,
                    ErrorCode.SERVER_NOT_IMPLEMENTED,
                    ErrorCode.SERVER_BAD_GETAWAY -> {
                        view?.get()?.onProgressChanged(R.string.warning_server_error)
                    }

                    // FORBIDDEN is handled here and not in fetchSweepHistory.
                    ErrorCode.FORBIDDEN -> {
                        view?.get()?.onRefresh()
                    }

                    else -> {
                        view?.get()?.onProgressChanged(R.string.warning_network_error)
                    }
                }
            } else if (it is ConnectException) {
                view?.get()?.onProgressChanged(R.string.warning_network_timeout)
            } else {
                view?.get()?.onProgressChanged(R.string.warning_network_error)
            }
        })
                .also{disposables.add(it)}
    }

    override fun onPowerChanged(power: Boolean) {

    }

    /**
     * EN: Triggers the loading of binary map data for the selected map ID.
     * Only starts the fetch if the map is in [LoadStatus.PENDING] state.
     *
     * VI: Kích hoạt việc tải dữ liệu bản đồ nhị phân cho ID bản đồ đã chọn.
     * Chỉ bắt đầu lấy dữ liệu nếu bản đồ ở trạng thái [LoadStatus.PENDING].
     */
    fun selectMap(mapId: String) {
        val map = maps.firstOrNull { it.mapId == mapId } ?: return
        // LOADING and FINISHED maps are skipped. This prevents a duplicate request and keeps an
        // already rendered preview.
        if (map.state != LoadStatus.PENDING) {
            return
        }
        fetchMapBinary(mapId)
    }

    override fun onStatus(data: MqttModel) {
        when (data.type) {
            ModelType.SET_MAP_RESPONSE -> {
                // The cast relies on the type field matching the model class. All other message
                // types are ignored.
                onSetMapResponse(data as SetMapResponseMqttModel)
            }
            else -> {}
        }
    }

    /**
     * EN: Saves the map into the first free favorite slot of the device.
     * Updates [device] and the favorite list upon success.
     *
     * VI: Lưu bản đồ vào vị trí yêu thích trống đầu tiên của thiết bị.
     * Cập nhật [device] và danh sách yêu thích khi thành công.
     */
    fun savePresetMap(mapId: String, deviceId: String, presetMapName: String): Single<DeviceMoshi> {
        val controller = this.container?.get() ?: return Single.error(InvalidDeviceInfoException())
        val model = controller.getUpdateMode()
        var idKey: String? = null
        var nameKey: String? = null

        // The first slot with neither an id nor a name is taken. When all six are used, idKey
        // stays null and the request is sent with empty properties.
        for (i in 0..5) {
            val presetConfigMapId = device?.properties?.get(idKeys[i])
            val presetConfigMapName = device?.properties?.get(nameKeys[i])
            if (presetConfigMapId == null && presetConfigMapName == null) {
                idKey = idKeys[i]
                nameKey = nameKeys[i]
                break
            }
        }
        val properties = HashMap<String, String>()
        idKey?.let { properties[it] = mapId }
        nameKey?.let { properties[it] = presetMapName }
        val updateRequest = DeviceMoshi(deviceId = deviceId, properties = properties)
        return model.updateDeviceProperties(deviceId, updateRequest)
                .map {
                    // On success the whole device is replaced by the response, not merged with the
                    // old one.
                    this.device = it
                    updateFavouriteList(it)
                    it
                }
    }

    /**
     * EN: Updates the name of an existing favorite preset map.
     *
     * VI: Cập nhật tên của một bản đồ cài đặt nhanh yêu thích hiện có.
     */
    fun updateDeviceProperty(mapId: String, deviceId: String, presetMapName: String): Single<DeviceMoshi> {
        val controller = this.container?.get() ?: return Single.error(InvalidDeviceInfoException())
        val model = controller.getUpdateMode()
        var idKey: String? = null
        var nameKey: String? = null
        // The slot is found by mapId. The same id is written back together with the new name, so
        // the slot's position does not change.
        for (i in 0..5) {
            val presetConfigMapId = device?.properties?.get(idKeys[i])
            if (presetConfigMapId != null && presetConfigMapId == mapId) {
                idKey = idKeys[i]
                nameKey = nameKeys[i]
                break
            }
        }
        val properties = HashMap<String, String>()
        idKey?.let { properties[it] = mapId }
        nameKey?.let { properties[it] = presetMapName }
        val updateRequest = DeviceMoshi(deviceId = deviceId, properties = properties)
        return model.updateDeviceProperties(deviceId, updateRequest)
                .map {
                    this.device = it
                    updateFavouriteList(it)
                    it
                }
    }


    private fun deleteMapProperty(deviceId: String, propertyName: String) {
        val controller = this.container?.get() ?: return
        val model = controller.getUpdateMode()
        val obs = model?.deleteDeviceProperty(deviceId, propertyName)
        obs?.subscribe({
            this.device = it
            updateFavouriteList(it)
        }, {
            Logger.error("delete failed")
        })
                ?.also {
                    disposables.add(it)
                }
    }

}
