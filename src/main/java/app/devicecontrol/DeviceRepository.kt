/*
 * Loads the user's devices from one or two cloud accounts, reconciles them and publishes the
 * result through deviceSubject for the UI and DeviceManager. loadDevices is the main path: it
 * emits a cached list at once, calls fetchDevices (which pages through the cloud, drops expired
 * trials and fixes blank names) and, for a primary account without a valid token that is marked
 * migrated, also fetches the secondary account and assigns endpoints. It then removes shortcuts
 * for vanished devices and, on the main thread, emits the final list and resubscribes to device
 * state events. Subscriptions live in two CompositeDisposables, so disposeAll should come last.
 */
package app.devicecontrol

import ai.taldabex.android.vacuum.R
import alexa.AlexaApi
import alexa.ErrorMapper
import alexa.errorHandler
import app.activity.ActivityStack
import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import app.device3.DeviceController
import app.device3.DeviceManager
import app.device3.DeviceRegistry
import app.device3.DeviceType
import app.device3.getUpdateMode
import app.devices.DeviceRepository as EndpointRegistry
import app.error.ApiException
import app.error.ErrorCode
import app.error.InvalidDeviceInfoException
import app.robot.BuildFlavor
import app.shortcut.ShortcutPublisher
import app.version.VersionComparator
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.BaseApplication
import environment.Environment.FrankfurtEnvironment
import environment.Environment.LegacyEnvironment
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import app.rx.schedulers.AndroidSchedulers
import androidx.core.content.pm.ShortcutInfoCompat
import retrofit2.HttpException
import io.sentry.Sentry
import io.sentry.protocol.User
import java.lang.ref.WeakReference

/**
 * Holds two subscription bags: disposables for network and update work, and pendingBag only for
 * device-state listeners.
 */
class DeviceRepository : BaseViewModel() {
    /**
     * The listener is held weakly, so state events are dropped once it has been collected.
     */
    var callbackRef: WeakReference<ModeListener>? = null
    private val disposables = CompositeDisposable()
    private val pendingBag = CompositeDisposable()

    /**
     * A BehaviorSubject replays the latest device list to each new subscriber, so screens that
     * subscribe after loadDevices still get the cached or fetched list.
     */
    val deviceSubject: BehaviorSubject<List<DeviceMoshi>> = BehaviorSubject.create()
    var total : Int? = null

    /**
     * Clearing disposes the state subscriptions but leaves the bag reusable, unlike disposeAll.
     */
    fun clearPendingRequests() = pendingBag.clear()

    /**
     * Once disposed, a CompositeDisposable immediately disposes anything added later, so loads or
     * updates started after this call are cancelled as soon as they subscribe.
     */
    override fun disposeAll() {
        disposables.dispose()
        disposables.clear()
        pendingBag.dispose()
        pendingBag.clear()
    }

    private fun fetchDevices(
        client: CloudClient,
        userRepository: UserRepository
    ): Single<List<DeviceMoshi>> {
        // With no token, the login-expired warning is shown and the Single fails without any
        // network call.
        val at = userRepository.accessToken ?: run {
            ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
            return Single.error(NullPointerException())
        }
        // Requests page 0 with 20 items; if the server says this is the last page, its content is
        // used as is.
        return client.listDevices(at, null, 0, 20)
            .flatMap { page ->
                if (page.isLast) Single.just(page.content)
                else {
                    // For example, totalPages 3 makes fetchRemainingPages request pages 1 and 2
                    // and append them after page 0.
                    val totalPages = page.totalPages.toInt()
                    fetchRemainingPages(totalPages, page.content, client)
                }
            }
            .map { allDevices ->
                val devices = if (BuildFlavor.instance.isNotRobohome) {
                    // Non-robohome flavors keep only devices that DeviceRegistry classifies as
                    // vacuums.
                    allDevices.filter { device ->
                        DeviceRegistry.instance.getCategory(device.manufacturerId, device.modelId) == DeviceType.VACUUM
                    }.toMutableList()
                } else {
                    allDevices as ArrayList<DeviceMoshi>
                }

                // Only devices with both isTrial and isExpired true count here; they are handed to
                // syncDevices with isUnshareRequested false so no reload is triggered, then
                // removed from the list by id.
                val trialExpiredDevices = devices.filter { d: DeviceMoshi ->
                    d.isTrial == true && d.isExpired == true
                }
                syncDevices(
                    devices = trialExpiredDevices,
                    isUnshareRequested = false,client, userRepository)
                devices.removeAll { d -> trialExpiredDevices.any { it.deviceId == d.deviceId } }

                // A trial device is kept only when isExpired is exactly false, so a trial with a
                // null isExpired is dropped here without being passed to syncDevices.
                val targetDevices = devices.filter { d ->
                    d.isTrial == null || d.isTrial == false || (d.isTrial == true && d.isExpired == false)
                }.toMutableList()

                // Devices with an empty or null name get the default vacuum name locally, and a
                // copy with properties cleared is pushed through updateDevice2; errors go to
                // errorHandler.
                targetDevices.forEach {device ->
                    if (device.deviceName.equals("") || device.deviceName == null) {
                        device.apply {
                            deviceName = BaseApplication.instance.getString(R.string.activity_device_center_default_vacuum_name)
                        }
                        val newDevice = device.copy(properties = null)
                        disposables.add(newDevice.updateDevice2().subscribeBy(onError = errorHandler, onSuccess = {  }))
                    }
                }
                // The user repository stores the filtered list, so the cache read by the next
                // loadDevices no longer holds dropped devices.
                userRepository.updateUserDevices(devices = targetDevices)
                targetDevices
            }
    }

    /**
     * concatMap requests pages one after another in order, and reduce folds them into one list
     * that is appended after the first page's content.
     */
    private fun fetchRemainingPages(
        totalPages: Int,
        currentList: List<DeviceMoshi>,
        client: CloudClient
    ): Single<List<DeviceMoshi>> =
        Observable
            .range(1, totalPages - 1) // Generate numbers from 1 to numberOfPages - 1
            .concatMap { pageNumber -> client.asPageObservable(pageNumber) }
            .reduce { list1, list2 -> mergeLists(list1, list2) }
            .flatMapSingle { Single.just(mergeLists(currentList, it)) }

    /**
     * The token comes from the secondary repository only when the receiver is the same object as
     * CloudClient.euInstance; otherwise the primary one is used, and the token is asserted to be
     * non-null.
     */
    private fun CloudClient.asPageObservable(pageNumber: Int): Observable<List<DeviceMoshi>> {
        val repository = if (this === CloudClient.euInstance) UserRepository.secondaryRepository else UserRepository.primaryRepository
        val at = repository.accessToken!!
        return listDevices(at, null, pageNumber, 20)
            .flatMap { Single.just(it.content) }
            .toObservable()
    }

    /**
     * Returns a new list with originList first, so page order is kept and neither input is
     * changed.
     */
    private fun mergeLists(
        originList: List<DeviceMoshi>,
        fetchedList: List<DeviceMoshi>
    ): List<DeviceMoshi> = ArrayList<DeviceMoshi>().apply {
        addAll(originList)
        addAll(fetchedList)
    }

    /**
     * Clears previous state subscriptions first, so calling this again after each load leaves one
     * subscription per device. Devices without a controller or event subject are skipped, errors
     * are swallowed, and each event map goes to the listener if it is still alive.
     */
    private fun subscribeDeviceStates() {
            pendingBag.clear()
            deviceSubject.value?.forEach { deviceMoshi ->
                val controller = DeviceManager.getInstance().getDeviceRef(deviceMoshi)?.get()
                controller?.getDeviceState()?.deviceEventPublishSubject?.let { observable ->
                    val disposable = observable.subscribeBy(
                        onError = { _: Throwable -> }
                    ) { map ->
                        callbackRef?.get()?.onMapUpdated(map)
                    }
                    pendingBag.add(disposable)
                }
            }

    }

    /**
     * Nothing happens without a user id or with an empty list. Each device first goes through
     * refreshAlexaToken; after the mapped list completes, a reload follows only when
     * isUnshareRequested is true.
     */
    private fun syncDevices (
        devices: List<DeviceMoshi>,
        isUnshareRequested: Boolean,
        client: CloudClient,
        userRepository: UserRepository
    ) {
        val ownerId = userRepository.userId
        if (ownerId.isNullOrEmpty()) return
        if (devices.isEmpty()) return
        val disposable = Observable.fromIterable(devices)
            .map { device ->
                device.refreshAlexaToken()
                client.unshareDevice(device.deviceId, ownerId).toObservable()
            }.toList()
            .subscribeBy(onError = errorHandler) { _ ->
                if (isUnshareRequested) loadDevices()
            }
        disposables.add(disposable)
    }

    /**
     * Works only when the device's properties hold the "alexa_refreash_token" key. The refresh and
     * delete report run on the io scheduler, and after success the property is removed only for
     * devices owned by the primary user.
     */
    private fun DeviceMoshi.refreshAlexaToken() {
        val rt = properties?.get("alexa_refreash_token") ?: return
        val r = Single.just(rt).observeOn(Schedulers.io())
            .map { AlexaApi.refreshAccessToken(it) }
            .map { AlexaApi.sendDeleteReport(deviceId) }
            .subscribeBy(onError = errorHandler) { _ ->
                if (hasPreferredEndPoint()) saveAlexaToken(deviceId)
            }

        disposables.add(r)
    }

    /**
     * Deletes the "alexa_refreash_token" property of the given device through the primary cloud
     * client; the success result is ignored.
     */
    private fun saveAlexaToken(id: String) {
        val d = CloudClient.instance.deleteDeviceProperty(id, "alexa_refreash_token")
            .subscribeBy(onError = errorHandler, onSuccess = {  })

        disposables.add(d)
    }

    // True when the device belongs to the signed-in primary user.
    private fun DeviceMoshi.hasPreferredEndPoint(): Boolean {
        val userId1 = UserRepository.primaryRepository.userId
        return userId1 != null && ownerId != null && userId1 == ownerId
    }

    /**
     * The token and id come from the controller's device, and the name comes from the receiver.
     * When the token or id is null or empty, the result completes without network calls; otherwise
     * it refreshes the token on io and sends an add-or-update report, discarding the value.
     */
    private fun DeviceMoshi.buildTokenCompletable(controller: DeviceController): Completable {
        val rt = controller.getDevice().properties?.get("alexa_refreash_token")
        val deviceId = controller.getDevice().deviceId
        return if (rt.isNullOrEmpty() || deviceId.isNullOrEmpty()) {
            Completable.complete()
        } else {
            Single.just(rt).observeOn(Schedulers.io())
                .map { AlexaApi.refreshAccessToken(it) }
                .map { AlexaApi.sendAddOrUpdateReport(deviceId, deviceName!!) }.ignoreElement()
        }
    }

    /**
     * The primary user is saved and also set as the Sentry user with its id and account. The
     * secondary account is queried only when it is marked migrated and is only saved. For both,
     * only the three login-related error codes show the expired warning, and other errors are
     * ignored.
     */
    fun observeUser() {
        val d = CloudClient.instance
            .getCurrentUser()
            .subscribe(
                {
                    UserRepository.primaryRepository.saveUser(it)
                    val user = User().apply {
                        id = it.userId
                        username = it.account
                    }
                    Sentry.setUser(user)
                },
                { e ->
                    if (e is ApiException && (e.error == ErrorCode.INVALID_REFRESH_TOKEN
                            || e.error == ErrorCode.INVALID_USER_ID
                            || e.error == ErrorCode.NO_LOGIN_INFO)) {
                        ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
                    }
                }
            )
        disposables.add(d)

        if (UserRepository.secondaryRepository.isMigrated) {
            val d = CloudClient.euInstance
                .getCurrentUser()
                .subscribeBy(onError = { e ->
                    if (e is ApiException && (e.error == ErrorCode.INVALID_REFRESH_TOKEN
                            || e.error == ErrorCode.INVALID_USER_ID
                            || e.error == ErrorCode.NO_LOGIN_INFO)) {
                        ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
                    }
                }) {
                    UserRepository.secondaryRepository.saveUser(it)
                }
            disposables.add(d)
        }
    }

    fun loadDevices() {
        // The success callback reaches the repository through this weak reference, so it does
        // nothing further once the repository is gone.
        val weakSelf = WeakReference(this)
        // Builds the cache from primary devices plus secondary devices whose id is not already
        // present, so a primary entry wins on duplicate ids.
        val cacheDevices =
            UserRepository.primaryRepository.devices?.toMutableList() ?: mutableListOf()
        if (UserRepository.secondaryRepository.isMigrated) {
            val euDevices = UserRepository.secondaryRepository.devices ?: emptyList()

            val filtered = euDevices.filter { euDevice ->
                // Exclude devices if id exists in cacheDevices
                cacheDevices.all { it.deviceId != euDevice.deviceId }
            }.toList()
            cacheDevices.addAll(filtered)
        }
        // Snapshot taken before cacheDevices is cleared and refilled below; shortcut removal
        // compares against this pre-fetch list.
        val newCacheDevices = cacheDevices.toMutableList()
        // Emitting the cache first lets the UI show devices before the network answers.
        deviceSubject.onNext(cacheDevices)
        DeviceManager.getInstance().syncDevices(cacheDevices.toTypedArray())
        val d = fetchDevices(CloudClient.instance, UserRepository.primaryRepository)
            .flatMap { new ->
                if (!UserRepository.primaryRepository.hasValidAccessToken && UserRepository.primaryRepository.isMigrated) {
                    fetchDevices(CloudClient.euInstance, UserRepository.secondaryRepository)
                        .map { roboLife ->
                            val manager = EndpointRegistry.getInstance()
                            val devices =
                                roboLife.toMutableList()
                            val exceptionList = mutableListOf<DeviceMoshi>()

                            roboLife.forEach { device ->
                                // If new first-repo-owned query does not contain device from second repo.
                                val isDeviceCorrupted = new.none { it.deviceId == device.deviceId }
                                val isNotMatchingRepo = device.properties?.containsKey("preferred_end_point") == false
                                if (isDeviceCorrupted && isNotMatchingRepo) {
                                    // A missing software version is compared as "4.0.0" itself;
                                    // the device is added only when VersionComparator returns
                                    // ASCENDING.
                                    val version = device.softwareVersion ?: "4.0.0"
                                    if (VersionComparator.compare(version, "4.0.0") == ComparisonResult.ASCENDING) {
                                        exceptionList += device
                                    }
                                }
                            }

                            manager.assignCurrentUser(exceptionList)

                            // Exception devices go to assignCurrentUser and are then removed from
                            // the secondary list, so they are not added to the result below.
                            devices.removeAll { d -> exceptionList.any { e -> e.deviceId == d.deviceId } }

                            val robohomeDevices = new.filter { device -> device.ownerId != null && device.ownerId == UserRepository.primaryRepository.userId }
                            val unhandledRobohomeDevice = mutableListOf<DeviceMoshi>()

                            robohomeDevices.forEach { device ->
                                val isDeviceStoredOnRoboLife = devices.find { it.deviceId == device.deviceId }
                                // A primary-owned device is unhandled when the secondary list
                                // lacks it or its secondary copy has no "preferred_end_point" key,
                                // null properties included.
                                if (isDeviceStoredOnRoboLife == null || isDeviceStoredOnRoboLife.properties?.containsKey("preferred_end_point") != true) {
                                    unhandledRobohomeDevice += device
                                }
                            }

                            manager.syncDeviceEndpoints(unhandledRobohomeDevice)

                            // Primary-owned devices without "preferred_end_point" get the
                            // Frankfurt endpoint through the primary client.
                            robohomeDevices.filter { it.properties?.containsKey("preferred_end_point") != true }
                                .forEach { device ->
                                    manager.updateEndpoint(device.deviceId, FrankfurtEnvironment, CloudClient.instance)
                                }

                            // Devices carrying any of the three Google Home keys forward all three
                            // values; keys that are absent arrive as null.
                            robohomeDevices.filter {
                                it.properties != null && (
                                    it.properties!!.containsKey("google_home_current_user_id")
                                        || it.properties!!.containsKey("google_home_previous_user_id")
                                        || it.properties!!.containsKey("google_home_enable")
                                        )
                            }
                                .forEach { device ->
                                    device.properties.apply {
                                        manager.updateGoogleHomeSettings(
                                            device.deviceId,
                                            this?.get("google_home_current_user_id"),
                                            this?.get("google_home_previous_user_id"),
                                            this?.get("google_home_enable")
                                        )
                                    }}

                            // Only secondary-owned devices without "preferred_end_point" get the
                            // Frankfurt endpoint, this time through the EU client.
                            val euDevices = devices.filter {
                                it.ownerId != null && it.ownerId == UserRepository.secondaryRepository.userId
                            }.filter { it.properties == null || !it.properties!!.containsKey("preferred_end_point") }

                            euDevices.forEach { device ->
                                manager.updateEndpoint(device.deviceId, FrankfurtEnvironment, CloudClient.euInstance)
                            }

                            // The set is rebuilt on each load. An id is added when the device is
                            // in both lists, both versions are non-null, comparing "4.0.0" with
                            // the secondary version is not DESCENDING, and comparing the primary
                            // version with the secondary version is ASCENDING.
                            manager.updatingDeviceIds.clear()
                            devices.forEach { euDevice ->
                                val leDevice = robohomeDevices.find { it.deviceId == euDevice.deviceId }

                                if (leDevice != null) {
                                    val euVersion = euDevice.softwareVersion
                                    val leVersion = leDevice.softwareVersion
                                    if (euVersion != null && leVersion != null) {
                                        val applicable =
                                            VersionComparator.compare("4.0.0", euVersion) != ComparisonResult.DESCENDING

                                        if (applicable && VersionComparator.compare(leVersion, euVersion) == ComparisonResult.ASCENDING) {
                                            manager.updatingDeviceIds += euDevice.deviceId
                                        }
                                    }
                                }
                            }

                            // The result is the primary list followed by secondary-only devices.
                            // For example, primary [A, B] and secondary [B, C] give [A, B, C].
                            cacheDevices.clear()
                            cacheDevices.addAll(new)

                            val euCandidates = devices.filterNot { l -> new.any { r -> r.deviceId == l.deviceId } }

                            // Each secondary-only device is marked migrated in both repositories,
                            // selected, and mapped to the Frankfurt endpoint before it joins the
                            // result.
                            val targetDevices = euCandidates.map { device ->
                                UserRepository.primaryRepository.markDeviceMigrated(device.deviceId)
                                UserRepository.secondaryRepository.markDeviceMigrated(device.deviceId)
                                manager.selectedDeviceIds.add(device.deviceId)
                                manager.deviceEndpoints[device.deviceId] = FrankfurtEnvironment
                                device
                            }

                            cacheDevices.addAll(targetDevices)
                            cacheDevices
                        }
                } else {
                    val manager = EndpointRegistry.getInstance()

                    // In the single-account path, primary-owned devices without
                    // "preferred_end_point" are given the Legacy endpoint.
                    new.filter { it.properties == null || !it.properties!!.containsKey("preferred_end_point") }
                        .forEach {
                            val isCurrentUserDevice = it.ownerId != null && it.ownerId == UserRepository.primaryRepository.userId
                            if (isCurrentUserDevice) {
                                manager.updateEndpoint(it.deviceId, LegacyEnvironment, CloudClient.instance)
                            }
                        }

                    Single.just(new)
                }
            }.map { devices ->
                val scRemoved = newCacheDevices.filterNot { l -> devices.any { it.deviceId == l.deviceId} }
                if (scRemoved.isNotEmpty()) {
                    val targetSc = mutableListOf<ShortcutInfoCompat>()
                    for (device in scRemoved) {
                        val sc = ShortcutPublisher.getActiveShortcuts()
                        val result = sc.filter { it.id.contains(device.deviceId, ignoreCase = true) }
                        if (result.isNotEmpty()) targetSc.addAll(result)
                    }
                    if (targetSc.isNotEmpty()) {
                        ShortcutPublisher.removeShortcuts(targetSc)
                    }
                }

                devices
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { e ->
                if (e is HttpException) {
                    val robotError = ErrorMapper.toDeviceError(e)
                    if (robotError != null) {
                        if (robotError.error == ErrorCode.INVALID_USER_ID
                            || robotError.error == ErrorCode.INVALID_REFRESH_TOKEN
                            || robotError.error == ErrorCode.NO_LOGIN_INFO) {
                            ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
                        }
                    }
                }
            }) { devices ->
                val targetDevices = if (BuildFlavor.instance.isNotRobohome) {
                    devices.filter { device ->
                        DeviceRegistry.instance.getCategory(device.manufacturerId, device.modelId) == DeviceType.VACUUM}
                } else {
                    devices }

                val finalTargetDevices = targetDevices.filter { d ->
                    d.isTrial == null || d.isTrial == false || (d.isTrial == true && d.isExpired == false)
                }.toMutableList()

                // Blank names are replaced and pushed through updateDevice2, but only while the
                // repository is still reachable.
                finalTargetDevices.forEach {device ->

                    if (device.deviceName.equals("") || device.deviceName == null) {
                        device.apply {
                            deviceName = BaseApplication.instance.resources.getString(R.string.activity_device_center_default_vacuum_name)
                        }
                        val newDevice = device.copy(properties = null)
                        weakSelf.get()?.apply {
                            disposables.add(newDevice.updateDevice2().subscribeBy(onError = errorHandler, onSuccess = {  }))
                        }
                    }
                }

                // DeviceManager is synced before the emission, so controllers for the new list
                // exist when subscribeDeviceStates looks them up.
                DeviceManager.getInstance().syncDevices(finalTargetDevices.toTypedArray())
                weakSelf.get()?.apply {
                    deviceSubject.onNext(finalTargetDevices)
                    subscribeDeviceStates()
                }
            }
        disposables.add(d)
    }

    /**
     * Fails with InvalidDeviceInfoException when no controller exists. Otherwise it updates the
     * device through the controller's update mode with created and lastUpdated cleared, pauses the
     * current task, reloads devices, and sends the token report with errors ignored. When the
     * controller is not in the Frankfurt region and the primary token is not valid, it also
     * updates the device through the EU client, ignoring failures. Last, it refreshes existing
     * shortcuts.
     */
    fun DeviceMoshi.updateDevice2(): Single<Completable> {
        // Must find the corresponding controller.
        val controller = DeviceManager.getInstance().getDeviceRef(this)?.get() ?: return Single.error(
            InvalidDeviceInfoException()
        )
        return controller.getUpdateMode().updateDevice(deviceId, copy(created = null, lastUpdated = null))
            .map {
                DeviceManager.getInstance().getDeviceRef(this@updateDevice2)?.get()?.pauseCurrentTask()
                loadDevices()
                Completable.complete()
            }
            .flatMap {
                buildTokenCompletable(controller).onErrorComplete().toSingleDefault(Completable.complete())
            }
            .flatMap {
                if (!controller.isFrankfurtRegion() && !UserRepository.primaryRepository.hasValidAccessToken) {
                    CloudClient.euInstance.updateDevice(this@updateDevice2.deviceId, this@updateDevice2.copy(created = null, lastUpdated = null))
                        .map { Completable.complete() }
                        .onErrorResumeNext { _: Throwable -> Single.just(Completable.complete()) }
                } else {
                    Single.just(Completable.complete())
                }
            }
            .map {
                val shortcuts = ShortcutPublisher.getActiveShortcuts()
                val targetSc = mutableListOf<ShortcutInfoCompat>()

                for (sc in shortcuts) {
                    if (sc.id.contains(deviceId, ignoreCase = true)) targetSc.add(sc)
                }

                if (targetSc.isNotEmpty()) {
                    // Rebuilt shortcuts are pushed only when their id matches a shortcut that is
                    // already active, so names are refreshed without adding shortcuts the user did
                    // not have.
                    val new = ShortcutPublisher.buildShortcuts(deviceId, deviceName ?: BaseApplication.instance.getString(R.string.activity_device_center_default_vacuum_name))
                    val finalTargetSc = mutableListOf<ShortcutInfoCompat>()
                    for (sc in new) {
                        if (targetSc.any { it.id == sc.id }) finalTargetSc.add(sc)
                    }
                    ShortcutPublisher.pushShortcuts(finalTargetSc)
                }

                it
            }
    }
}
