/*
 * Backs the device settings screen by holding a weak reference to a DeviceController plus a
 * DeviceMoshi snapshot, and offers RxJava operations to unbind, rename and read consumables for
 * that device. attachRobot must run first, because the operations and status properties all reach
 * the controller through deviceRef and fail, or return null or false, once it is gone. Unbinding
 * and renaming chain cloud calls on the controller's update-mode client with voice-assistant
 * reports, home-screen shortcut changes and a mirror call to the other region's account. The
 * version flags compare the robot's firmware string against minimums read from AppVersionConfig.
 */
package app.devicesettings

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import app.device3.DeviceController
import app.device3.DeviceManager
import app.device3.getUpdateMode
import app.error.InvalidAuthInfoException
import app.error.InvalidDeviceInfoException
import app.mqtt.model.RobotStatus
import app.robot.BuildFlavor
import alexa.AlexaApi
import alexa.AppVersionConfig
import app.shortcut.ShortcutPublisher
import app.version.VersionComparator
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.SupplyCategoryMoshi
import com.dorrinia.android.common_models.moshi.SupplyDetailMoshi
import com.dorrinia.android.common_models.moshi.SupplyMoshi
import com.dorrinia.android.common_models.moshi.SupplyType
import com.dorrinia.android.common_models.utils.ComparisonResult
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import java.util.Locale
import ai.taldabex.android.vacuum.R

/**
 * Device property key for the voice-assistant refresh token, read by both the delete report and
 * the rename report paths.
 */
private const val ALEXA_REFRESH_TOKEN = "alexa_refreash_token"

class DeviceSettingsPresenter : BaseViewModel() {

    /**
     * Weak so the presenter does not keep the controller alive, so each access must handle get()
     * returning null.
     */
    private var deviceRef : WeakReference<DeviceController>? = null

    /**
     * Taken from the controller at attach time and replaced after a rename; unbindDevice takes the
     * device id from here, not from the controller.
     */
    private var device: DeviceMoshi? = null

    private val disposables = CompositeDisposable()
    /**
     * Set only by releaseRobot and read through isDestroyed.
     */
    private var deviceRemoved = false

    fun attachRobot(container: WeakReference<DeviceController>) {
        deviceRef = container
        device = container.get()?.getDevice()
    }

    fun setDevice(device: DeviceMoshi?) {
        this.device = device
    }

    fun unbindDevice(): Completable {
        // Fails before any network call if the controller or device id is missing, or if the
        // repository chosen by region has no user id.
        val controller = deviceRef?.get() ?: return Completable.error(NullPointerException())
        val id: String = device?.deviceId ?: return Completable.error(NullPointerException())
        val userId: String = resolveWearState().userId ?: return Completable.error(InvalidAuthInfoException())
        // onErrorComplete covers both the Google Home cleanup and the delete report, so a failure
        // in either still lets the unshare step below run.
        return updateDeviceProperties(controller, id, userId, controller.getUpdateMode())
                .andThen(sendAlexaDeleteReport(controller, id))
                .onErrorComplete()
                .andThen(CompletableSource { observer ->
                    controller.hardResetStateSend()
                    // Runs only once the cleanup has completed, and its disposable is kept in
                    // disposables so clearSubscriptions can cancel a pending unbind.
                    val disposable = controller.getUpdateMode().unshareDevice(id, userId)
                            .flatMap { response ->
                                // Also unbind from the other region's cloud when that account is available
                                val secondaryUserId = UserRepository.secondaryRepository.userId
                                // The mirror unshare runs only outside that region while the
                                // primary account is logged out, and its failure falls back to the
                                // first response, so it never fails the unbind.
                                if (!controller.isFrankfurtRegion() && !UserRepository.primaryRepository.isLoggedIn && secondaryUserId != null) {
                                    CloudClient.instance.unshareDevice(id, secondaryUserId)
                                            .map { response }
                                            .onErrorResumeNext { Single.just(response) }
                                } else {
                                    Single.just(response)
                                }
                            }
                            .map {
                                // Shortcut ids are "<deviceId>:<operation>", matched to the device id ignoring case.
                                val shortcuts = ShortcutPublisher.getActiveShortcuts().filter { sc -> sc.id.startsWith("$id:", true) }
                                if (shortcuts.isNotEmpty()) {
                                    ShortcutPublisher.removeShortcuts(shortcuts)
                                }
                                it
                            }
                            .subscribeBy(
                                    onError = { observer.onError(it) },
                                    onSuccess = {
                                        DeviceManager.getInstance().removeDevice(id)
                                        observer.onComplete()
                                    }
                            )
                    disposables.add(disposable)
                })
    }

    /**
     * Token and id come from the controller's current device, while moshi supplies only the name;
     * when either is null or empty it completes without calling AlexaApi, and otherwise it runs
     * both blocking calls on the io scheduler and discards their results.
     */
    private fun updateRefreshTokenFor(moshi: DeviceMoshi): Completable {
        val deviceRefreshToken = deviceRef?.get()?.getDevice()?.properties?.get(ALEXA_REFRESH_TOKEN)
        val deviceId = deviceRef?.get()?.getDevice()?.deviceId

        if (deviceRefreshToken.isNullOrEmpty() || deviceId.isNullOrEmpty()) {
            return Completable.complete()
        }

        return Single.just(deviceRefreshToken)
                .subscribeOn(Schedulers.io())
                .map { AlexaApi.refreshAccessToken(it) }
                .map { AlexaApi.sendAddOrUpdateReport(deviceId, moshi.deviceName!!) }
                .ignoreElement()
    }

    /**
     * Does nothing unless Google Home is linked, and an error from either cloud call reaches the
     * caller, where unbindDevice swallows it.
     */
    private fun updateDeviceProperties(controller: DeviceController, id: String, userId: String, client: CloudClient): Completable {
        if (!controller.isGoogleHomeLinked) {
            return Completable.complete()
        }
        // Locale.ROOT keeps the lower-casing independent of the phone's language setting.
        val googleHomeProperties = mapOf(
                "google_home_previous_user_id" to userId.lowercase(Locale.ROOT),
                "google_home_enable" to "false"
        )
        // The request body carries only the id and these two properties, and the current-user
        // property is deleted only after the update succeeds.
        return client.updateDevice(id, DeviceMoshi(id, properties = googleHomeProperties))
                .flatMap { client.deleteDeviceProperty(id, "google_home_current_user_id") }
                .flatMapCompletable { Completable.complete() }
    }

    /**
     * Follows the same pattern as updateRefreshTokenFor, but sends a delete report for id and is
     * skipped when the controller's device has no token.
     */
    private fun sendAlexaDeleteReport(controller: DeviceController, id: String): Completable {
        val refreshToken = controller.getDevice().properties?.get(ALEXA_REFRESH_TOKEN)

        if (refreshToken.isNullOrEmpty()) {
            return Completable.complete()
        }

        return Single.just(refreshToken)
                .subscribeOn(Schedulers.io())
                .map { AlexaApi.refreshAccessToken(it) }
                .map { AlexaApi.sendDeleteReport(id) }
                .ignoreElement()
    }

    /**
     * Picks the repository that owns this device: secondary for that region, primary otherwise or
     * when no controller is alive.
     */
    private fun resolveWearState(): UserRepository {
        val controller = deviceRef?.get() ?: return UserRepository.primaryRepository
        return if (controller.isFrankfurtRegion()) UserRepository.secondaryRepository else UserRepository.primaryRepository
    }

    /**
     * Resets the map on a live controller and marks the presenter destroyed, but leaves deviceRef
     * set.
     */
    fun releaseRobot() {
        deviceRef?.let {
            it.get()?.resetMap()
        }
        deviceRemoved = true
    }

    override fun clearSubscriptions() {
        // clear cancels pending work, and dispose then makes any later add dispose its argument at
        // once.
        disposables.clear()
        disposables.dispose()
    }

    fun resetRobot() {
        // Calls findMe on the controller, or does nothing when none is alive.
        deviceRef?.get()?.findMe()
    }

    /**
     * Sends the rename, re-reads the device and pushes the result into every local cache, then
     * updates shortcuts, the voice-assistant report and the other region's copy, and emits the
     * final name.
     */
    fun changeDeviceName(device: DeviceMoshi?): Single<String> {
        val controller = deviceRef?.get() ?: return Single.error(InvalidDeviceInfoException())
        if (device == null) {
            return Single.error(InvalidDeviceInfoException())
        }
        // model and status are set to null in the copy before it is sent.
        return controller.getUpdateMode().updateDevice(device.deviceId, device.copy(model = null, status = null))
                .flatMap {
                    controller.hardResetStateSend()
                    // Re-reading the device means the caches below receive the server's version
                    // rather than the request body.
                    controller.getUpdateMode().getDevice(it.deviceId)
                }
                .flatMap { updated ->
                    setDevice(updated)
                    // robotRef is the same weak reference as deviceRef.
                    robotRef?.get()?.updateDevice(updated)
                    resolveWearState().updateUserDevice(updated)
                    DeviceManager.getInstance().updateDevice(updated)
                    // A null or empty name becomes "", so the chain always emits a non-null
                    // String.
                    if (updated.deviceName.isNullOrEmpty()) {
                        Single.just("")
                    } else {
                        Single.just(updated.deviceName!!)
                    }
                }
                .map { name ->
                    val shortcuts = ShortcutPublisher.getActiveShortcuts().filter { sc -> sc.id.startsWith("${device.deviceId}:", true) }
                    if (shortcuts.isNotEmpty()) {
                        // Only shortcuts that are already published get rebuilt with the new name:
                        // if just one shortcut id for this device is active, only the rebuilt
                        // entry with that id is pushed.
                        val renamed = ShortcutPublisher.buildShortcuts(device.deviceId, name)
                                .filter { sc -> shortcuts.any { it.id == sc.id } }
                        ShortcutPublisher.pushShortcuts(renamed)
                    }
                    name
                }
                .flatMap { name ->
                    updateRefreshTokenFor(device).onErrorComplete().toSingleDefault(name)
                }
                .flatMap { name ->
                    if (!controller.isFrankfurtRegion() && !UserRepository.primaryRepository.isLoggedIn) {
                        // Mirrors the rename to the other region's account under the same
                        // conditions as the unbind mirror, and a failure still emits the name.
                        CloudClient.instance.updateDevice(device.deviceId, device.copy(model = null, status = null))
                                .flatMap {
                                    UserRepository.secondaryRepository.updateUserDevice(it)
                                    Single.just(name)
                                }
                                .onErrorResumeNext { Single.just(name) }
                    } else {
                        Single.just(name)
                    }
                }
    }

    /**
     * Errors when no controller is alive; otherwise it fetches the supply stats and caches the
     * ordered list on the controller's device state.
     */
    fun getConsumables(deviceId: String): Single<List<SupplyMoshi>> {
        val controller = deviceRef?.get() ?: return Single.error(InvalidDeviceInfoException())

        return controller.getUpdateMode().getSupplyStat(deviceId)
            .map {
                val supplies = ArrayList<SupplyMoshi>()
                if (it.stat.isNotEmpty()) {
                    // Server entries are reordered as index 0, 2, 1, so at least three are needed,
                    // or the index access throws and the Single errors.
                    supplies.add(it.stat[0])
                    supplies.add(it.stat[2])
                    supplies.add(it.stat[1])
                } else {
                    // Placeholder entries used when the server returns none, in the same order,
                    // with hour counts written as milliseconds, e.g. 3600000L * 150 is 150 hours.
                    supplies.add(SupplyMoshi(SupplyCategoryMoshi(0, "FILTER"),
                            SupplyDetailMoshi(0, "FILTER", 3600000L * 150, 100L, "2017-08-04T03:06:59.684+0000")))
                    supplies.add(SupplyMoshi(SupplyCategoryMoshi(2, "BRUSHBAR"),
                            SupplyDetailMoshi(2, "BRUSHBAR", 3600000L * 300, 100L, "2017-08-07T07:06:58.269+0000")))
                    supplies.add(SupplyMoshi(SupplyCategoryMoshi(1, "SIDEBRUSH"),
                            SupplyDetailMoshi(1, "SIDEBRUSH", 3600000L * 200, 100L, "2017-11-10T07:04:04.126+0000")))
                }
                // consumableAlert reads this stored list.
                robotRef?.get()?.getDeviceState()?.supplyMoshis = supplies
                supplies
            }
    }

    /**
     * Maps a supply type to its label resource, and unknown types give null.
     */
    private fun consumableLabelRes(rawValue: String): Int? {
        return when (rawValue) {
            SupplyType.SIDEBRUSH.rawValue -> R.string.activity_consumable_status_text_side_brush
            SupplyType.BRUSHBAR.rawValue -> R.string.activity_consumable_status_text_brush_bar
            SupplyType.FILTER.rawValue -> R.string.activity_consumable_status_text_filter
            else -> null
        }
    }

    fun getDevice(): DeviceMoshi? {
        return device
    }

    val robotStatus: RobotStatus?
        get() = deviceRef?.get()?.getStateSubject()?.value

    /**
     * A null status counts as online, since only OFFLINE and CONNECTING are excluded.
     */
    fun isRobotOnline(): Boolean = robotStatus != RobotStatus.OFFLINE && robotStatus != RobotStatus.CONNECTING

    /**
     * Needs both a compatible controller and the Google build flavor.
     */
    val isGoogleHomeAvailable: Boolean
        get() = deviceRef?.get()?.isGoogleHomeCompatible() == true && BuildFlavor.instance.isGoogle

    val isDestroyed: Boolean
        get() = deviceRemoved

    val robotRef: WeakReference<DeviceController>?
        get() = deviceRef

    val consumableAlert: Int?
        get() {
            // Returns null when no controller or supply list exists.
            val item = deviceRef?.get()?.getDeviceState()?.supplyMoshis ?: return null

            var alert: Int? = null
            for (consumable in item) {
                // Integer division to whole hours: with a duration of 150 h and usage of 110 h, 40
                // h remain, and 40 <= 45 (30% of 150), so it alerts.
                val expectedLife = consumable.supply.duration / 3600000
                val usedLife = consumable.supply.usageTime / 3600000
                // Warn when no more than 30% of the lifetime is left
                if (expectedLife - usedLife <= expectedLife * 0.3) {
                    // A later matching item replaces an earlier one, so the label of the last item
                    // under the threshold is returned.
                    alert = consumableLabelRes(consumable.supply.type.rawValue)
                }
            }
            return alert
        }

    private fun currentVersion(): String? {
        // Prefers the firmware version from device state and falls back to the device's
        // softwareVersion.
        return deviceRef?.get()?.getDeviceState()?.currentFirmwareVersion ?: deviceRef?.get()?.getDevice()?.softwareVersion
    }

    val isFirmwareUpToDate: Boolean
        get() = isUpToDate(AppVersionConfig.instance.channel)

    val isSoftwareUpToDate: Boolean
        get() = isUpToDate(AppVersionConfig.instance.platform)

    val isHardwareUpToDate: Boolean
        get() = isUpToDate(AppVersionConfig.instance.storeUrl)

    val isAppUpToDate: Boolean
        get() = isUpToDate(AppVersionConfig.instance.versionName)

    val isModuleUpToDate: Boolean
        get() = isUpToDate(AppVersionConfig.instance.buildNumber)

    // True when the robot's version is not lower than the given minimum
    private fun isUpToDate(minVersion: String?): Boolean {
        val currentVersion = currentVersion() ?: return false
        // No known current version returns false, and a null minimum is compared as an empty
        // string.
        return VersionComparator.compare(currentVersion, minVersion ?: "") != ComparisonResult.ASCENDING
    }

    fun isAutoCleanEnabled(): Boolean =
        deviceRef?.get()?.getDevice()?.isTrial == true
}
