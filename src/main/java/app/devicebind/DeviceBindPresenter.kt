/*
 * Binds a robot over Bluetooth: it connects a BluetoothDevice through a BleWifiProvisioner, sends
 * Wi-Fi credentials, then looks the device up in the cloud by the UUID the provisioner reports and
 * registers it locally. beginDeviceBind has to run before startBindFlow, because startBinding
 * reads the provisioner's device info and ends with DEVICE_DATA_LOSS when it is missing. After a
 * successful lookup it uploads the name and versions, writes Google Home and Alexa properties, and
 * waits for onStatus to finish the bind. A 90-second timer reports BIND_TIMEOUT and unshares the
 * device if onStatus never comes. All Rx work shares one CompositeDisposable, and bindingActive
 * stops the timeout and onStatus from acting once the bind has ended.
 */
package app.devicebind

import app.context.UserRepository
import ai.taldabex.android.vacuum.R
import alexa.AlexaApi
import alexa.errorHandler
import android.bluetooth.BluetoothDevice
import app.activity.BaseViewModel
import app.cloud.CloudClient
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.BaseApplication
import app.device3.BleWifiProvisioner
import app.device3.DeviceController
import app.device3.DeviceEventListener
import app.device3.DeviceListener
import app.device3.DeviceManager
import app.device3.DeviceRegistry
import app.device3.ProvisionErrorType
import app.device3.RobotCommand
import app.device3.TeslaModel
import environment.Environment
import app.error.ApiException
import app.error.ErrorCode
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.Single
import app.rx.schedulers.AndroidSchedulers
import logging.Logger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import app.mqtt.model.MqttModel
import app.devices.DeviceRepository
import app.robot.BuildFlavor
import app.robot.DeviceDiscovery
import app.version.VersionComparator
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class DeviceBindPresenter : BaseViewModel(), DeviceListener, DeviceEventListener {
    /**
     * Held weakly; every callback goes through ?.get() and is silently dropped once the listener
     * is gone.
     */
    var listenerRef: WeakReference<DeviceBindListener>? = null
    private var bindSuccess: Boolean? = null
    private var connectedFlag: Boolean? = null
    /**
     * Cloud id of the device, set only when getDevice succeeds; unbindDevice does nothing while it
     * is null.
     */
    private var deviceId: String? = null

    /**
     * Holds every Rx subscription, so onNamesReceived and release cancel timers and pending cloud
     * calls together.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val bleConnector: BleWifiProvisioner

    /**
     * Set by attachDevice; until then every setTimerEnabled(false) through the safe call does
     * nothing.
     */
    private var deviceSession: DeviceController? = null
    /**
     * True from startBindFlow until success, error or timeout; the 90-second timer and onStatus
     * check it so that a late event does nothing.
     */
    private var bindingActive: Boolean = false
    /**
     * Kept apart from disposables so onStatus can cancel just the bind timeout.
     */
    private var timeoutSubscription: Disposable? = null

    init {
        // The provisioner gets only a weak reference, so it does not keep this presenter alive.
        bleConnector = BleWifiProvisioner(WeakReference(this))
    }

    /**
     * Starts the Bluetooth connection and a 60-second timer that disconnects and reports
     * INVALID_DEVICE; onNamesReceived clears disposables, which cancels this timer when names
     * arrive in time.
     */
    fun beginDeviceBind(device: BluetoothDevice) {
        Logger.debug("listener is null: ${listenerRef?.get() == null}")
        bleConnector.connect(device)

        // A timer that fires normally means the device never answered; -1 marks a timer error
        val timeout = Observable.timer(60, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }
            .subscribeBy(onNext = {
                if (it != -1L) {
                    bleConnector.disconnect()
                    listenerRef?.get()?.onBindError(ProvisionErrorType.INVALID_DEVICE)
                    deviceSession?.setTimerEnabled(false)
                }
            })
        disposables.add(timeout)
    }

    fun startBindFlow(name: String, psk: String?) {
        // Resets the results of any earlier attempt so unbindDevice and the Alexa steps never act
        // on a previous device.
        bindSuccess = null
        connectedFlag = null
        deviceId = null
        deviceSession = null
        bindingActive = true

        // Credentials are sent first; startBinding then reads the provisioner's device info
        // synchronously.
        bleConnector.provisionWifi(name, psk)
        startBinding()

        val timeoutTask = Observable.timer(90, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }

        // If startBinding already failed or onStatus completed, bindingActive is false and this
        // does nothing; -1 from a failed timer is ignored too.
        val subscription = timeoutTask.subscribeBy(onNext = {
            if (!bindingActive) return@subscribeBy
            if (it == -1L) return@subscribeBy
            listenerRef?.get()?.onBindError(ProvisionErrorType.BIND_TIMEOUT)
            deviceSession?.setTimerEnabled(false)
            bindingActive = false
            unbindDevice()
        })
        disposables.add(subscription)
        timeoutSubscription = subscription
    }

    /**
     * Checks the provisioner's device info, then requests the device from the cloud. Every failure
     * reports an error, stops the controller timer and clears bindingActive. Only the checks made
     * before the request also disconnect Bluetooth.
     */
    private fun startBinding() {
        val info = bleConnector.deviceInfo
        val uuid = info?.deviceId
        if (uuid == null) {
            listenerRef?.get()?.onBindError(ProvisionErrorType.DEVICE_DATA_LOSS)
            bindingActive = false
            deviceSession?.setTimerEnabled(false)
            bleConnector.disconnect()
            return
        }

        // 0 and -1 both count as unset ids; for example manufacturerId 12 with modelId -1 still
        // fails.
        val hasInvalidIds = info.manufacturerId == 0 || info.manufacturerId == -1 ||
            info.modelId == 0 || info.modelId == -1
        if (hasInvalidIds) {
            listenerRef?.get()?.onBindError(ProvisionErrorType.INVALID_DEVICE_METADATA)
            bindingActive = false
            deviceSession?.setTimerEnabled(false)
            bleConnector.disconnect()
            return
        }

        val api = resolveApiVersion()
        val uuidStr = uuid.toString()
        val bindSubscription = api.getDevice(uuidStr).subscribeBy(
            {
                bindSuccess = false
                bindingActive = false

                if (it is SocketTimeoutException) {
                    listenerRef?.get()?.onBindError(ProvisionErrorType.API_REQUEST_FAILED)
                    deviceSession?.setTimerEnabled(false)
                } else if (it is HttpException) {
                    val error = ApiException(it).error

                    when (error) {
                        // Login problems ask the user to sign in again; access, missing-info or
                        // update-conflict errors reuse the metadata error.
                        ErrorCode.NO_LOGIN_INFO,
                        ErrorCode.INVALID_REFRESH_TOKEN,
                        ErrorCode.INVALID_USER_ID ->
                            listenerRef?.get()?.onBindError(ProvisionErrorType.REQUIRE_RELOGIN)
                        ErrorCode.DEVICE_ACCESS_DENIED,
                        ErrorCode.DEVICE_INFO_INSUFFICIENT,
                        ErrorCode.DEVICE_UPDATE_CONFLICT ->
                            listenerRef?.get()?.onBindError(ProvisionErrorType.INVALID_DEVICE_METADATA)
                        else ->
                            listenerRef?.get()?.onBindError(ProvisionErrorType.API_REQUEST_FAILED)
                    }

                    deviceSession?.setTimerEnabled(false)
                } else {
                    listenerRef?.get()?.onBindError(ProvisionErrorType.API_REQUEST_FAILED)
                    deviceSession?.setTimerEnabled(false)
                }
            },
            {
                // attachDevice runs first, so deviceSession is set before onDeviceUpdated checks
                // isAlexaEnabled.
                bindSuccess = true
                deviceId = it.deviceId
                attachDevice(it)
                uploadDeviceInfo(it)

                // Records the current and, if it changed, the previous Google Home user id on the device
                run {
                    // Example: stored "AB12", current "ab12" are equal ignoring case, so only
                    // current "ab12" is sent; stored "X1", current "Y2" send previous "x1" and
                    // current "y2"; a null current id sends only the previous one.
                    val currentUserId = UserRepository.primaryRepository.userId
                    val props = mutableMapOf<String, String>()
                    it.properties?.let { original ->
                        val previous = original["google_home_current_user_id"]
                        if (previous != null && !previous.equals(currentUserId, ignoreCase = true)) {
                            props["google_home_previous_user_id"] = previous.lowercase()
                        }
                    }
                    if (currentUserId != null) {
                        props["google_home_current_user_id"] = currentUserId.lowercase()
                    }
                    // Only these two properties are sent, under the provisioner's UUID; the
                    // response is ignored.
                    val updated = DeviceMoshi(deviceId = uuid.toString(), properties = props)
                    val apiV = resolveApiVersion()
                    val sub = apiV.updateDeviceProperties(uuid.toString(), updated).subscribeBy(errorHandler) {}
                    disposables.add(sub)
                }

                onDeviceUpdated(it)

                // This follows the client chosen by resolveApiVersion, including the firmware
                // version.
                val repo = if (resolveApiVersion() == CloudClient.euInstance) {
                    Environment.FrankfurtEnvironment
                } else {
                    Environment.LegacyEnvironment
                }

                // Records which environment serves this device, keyed by the provisioner's UUID
                // string.
                DeviceRepository.getInstance().deviceEndpoints[uuid.toString()] = repo
            })
        disposables.add(bindSubscription)
    }

    /**
     * Reuses a controller DeviceManager already holds for this device, otherwise adds a local one,
     * and keeps it in deviceSession.
     */
    private fun attachDevice(info: DeviceMoshi) {
        val controller = DeviceManager.getInstance().getDeviceRef(info)?.get()
            ?: DeviceManager.getInstance().addLocalDevice(info)

        if (resolveApiVersion() == CloudClient.euInstance) {
            // The contains check keeps the id from being added twice.
            if (!DeviceRepository.getInstance().selectedDeviceIds.contains(info.deviceId)) {
                DeviceRepository.getInstance().selectedDeviceIds.add(info.deviceId)
            }
        }

        // Marks the controller newly bound, sends a hard-reset state and starts its timer; the
        // error paths turn that timer off again.
        controller.setNewlyBound(true)
        controller.hardResetStateSend()
        controller.setTimerEnabled(true)
        DeviceManager.getInstance().scheduleStopDiscovery()
        // The controller holds this presenter only weakly.
        controller.setViewRef(WeakReference(this))
        deviceSession = controller
    }

    /**
     * Sends the display name plus the manufacturer, model and version values from the Bluetooth
     * data, then starts the Alexa sync with the server's response; returns at once without device
     * info.
     */
    private fun uploadDeviceInfo(info: DeviceMoshi) {
        val pending = bleConnector.deviceInfo ?: return
        val id = info.deviceId
        var name = DeviceManager.getInstance().getDeviceRef(info)?.get()?.getDevice()?.deviceName
            ?: BaseApplication.globalContext.getString(R.string.activity_device_center_default_vacuum_name)
        if (BuildFlavor.getInstance().isTesla) {
            // For the Tesla flavor, a modelId equal to the IQ500 code gets " iQ500" appended and
            // any other modelId gets " iQ600".
            name += if (info.modelId != TeslaModel.IQ500.code) " iQ600" else " iQ500"
        }
        val update = DeviceMoshi(id, name, null, pending.manufacturerId, null, pending.modelId,
            hardwareVersion = pending.hardwareVersion, softwareVersion = pending.softwareVersion)
        val sub = resolveApiVersion().updateDevice(id, update).subscribeBy(errorHandler) {
            syncTokenOnBind(it)
        }
        disposables.add(sub)
    }

    private fun syncTokenOnBind(info: DeviceMoshi) {
        // Prefers the token stored on the device and falls back to AlexaApi.findRefreshToken; with
        // neither, no report is sent.
        val token = info.properties?.get("alexa_refreash_token") ?: AlexaApi.findRefreshToken()

        if (token == null) return

        // Both Alexa calls run on the io scheduler; the second map ignores the refresh result and
        // sends the add-or-update report, and errors go to errorHandler.
        val subscription = Single.just(token).subscribeOn(Schedulers.io())
            .map { AlexaApi.refreshAccessToken(it) }
            .map { AlexaApi.sendAddOrUpdateReport(info.deviceId, info.deviceName!!) }
            .subscribeBy(errorHandler) {}
        disposables.add(subscription)
    }

    private fun onDeviceUpdated(info: DeviceMoshi) {
        // User properties always come from CloudClient.euInstance, whatever resolveApiVersion
        // returns.
        val sub = CloudClient.euInstance.getUserProperties().subscribeBy(errorHandler) { userProperties ->
            val userToken = userProperties.alexaRefreshToken
            val deviceToken = info.properties?.get("alexa_refreash_token")
            // A device token that differs from the user's, including when the user has none, is
            // passed to onAlexaTokenChanged to report a deletion.
            if (deviceToken != null && deviceToken != userToken) {
                onAlexaTokenChanged(info, deviceToken, userToken)
            }
            // With a user token and Alexa enabled on the controller, the token is written to the
            // device, and the returned record is passed to bindAlexaToken.
            if (userToken != null && deviceSession?.isAlexaEnabled() == true) {
                val props = mutableMapOf<String, String>()
                props["alexa_refreash_token"] = userToken
                val updated = DeviceMoshi(deviceId = info.deviceId, properties = props)
                val update = resolveApiVersion().updateDeviceProperties(info.deviceId, updated)
                    .subscribeBy(errorHandler) { bindAlexaToken(it) }
                disposables.add(update)
            }
        }
        disposables.add(sub)
    }

    /**
     * Sends a delete report for the device using its old token, then may remove the stored
     * property.
     */
    private fun onAlexaTokenChanged(info: DeviceMoshi, token: String, userToken: String?) {
        val subscription = Single.just(token).subscribeOn(Schedulers.io())
            .map { AlexaApi.refreshAccessToken(it) }
            .map { AlexaApi.sendDeleteReport(info.deviceId) }
            .subscribeBy(errorHandler) {
                // A user token, when present, replaces the device token, so it is kept.
                if (userToken == null && deviceSession?.isAlexaEnabled() == true) {
                    resolveApiVersion().deleteDeviceProperty(info.deviceId, "alexa_refreash_token")
                        .subscribeBy(errorHandler) {}
                }
            }
        disposables.add(subscription)
    }

    private fun bindAlexaToken(info: DeviceMoshi) {
        // Reads the token from the update response, which is the value onDeviceUpdated just wrote.
        val token = info.properties?.get("alexa_refreash_token") ?: return
        val subscription = Single.just(token).subscribeOn(Schedulers.io())
            .map { AlexaApi.refreshAccessToken(it) }
            .map { AlexaApi.sendAddOrUpdateReport(info.deviceId, info.deviceName!!) }
            .subscribeBy(errorHandler) {}
        disposables.add(subscription)
    }

    /**
     * Stops Bluetooth, cancels every pending subscription and timer, and stops discovery; clear,
     * unlike dispose, leaves the CompositeDisposable usable for a later bind.
     */
    override fun release() {
        bleConnector.disconnect()
        disposables.clear()
        DeviceDiscovery.getInstance().stopDiscovery()
        DeviceManager.getInstance().clearLocalDevices()
    }

    /**
     * Unshares the device from the resolved account after a timeout or a state error. It does
     * nothing before getDevice succeeded, without a user id, or while DeviceManager still holds a
     * reference for the id.
     */
    private fun unbindDevice() {
        val id = deviceId
        val userId = resolveConfig().userId
        if (id == null || userId == null) return

        if (DeviceManager.getInstance().getDeviceRefById(id) != null) return

        if (DeviceRepository.getInstance().selectedDeviceIds.contains(id)) {
            DeviceRepository.getInstance().selectedDeviceIds.remove(id)
        }

        // Failures go only to errorHandler; the listener hears nothing.
        val sub = resolveApiVersion().unshareDevice(id, userId).subscribeBy(onError = errorHandler)
        disposables.add(sub)
    }

    fun supports5GWifi(): Boolean {
        // Without Bluetooth device info or either id, 5 GHz support is reported as false.
        val info = bleConnector.deviceInfo ?: return false
        val manufacturerId = info.manufacturerId ?: return false
        val modelId = info.modelId ?: return false
        return DeviceRegistry.instance.supportsFeature(
            RobotCommand.SUPPORT_5G_WIFI,
            manufacturerId,
            modelId)
    }

    // Devices with firmware 4.0.0 or newer use the secondary account once it has been migrated
    private fun resolveConfig() = if (!UserRepository.primaryRepository.hasValidAccessToken
        && UserRepository.primaryRepository.isMigrated) {
        val firmware = bleConnector.deviceInfo?.softwareVersion
        // With no firmware version the primary account is used.
        if (firmware == null) UserRepository.primaryRepository
        else if (VersionComparator.compare(firmware, "4.0.0") != ComparisonResult.ASCENDING) {
            UserRepository.secondaryRepository
        } else {
            UserRepository.primaryRepository
        }
    } else {
        UserRepository.primaryRepository
    }

    /**
     * Follows the same rule as resolveConfig: firmware decides only when the primary token is
     * invalid and the account is migrated. Then "4.1.0" gives euInstance and "3.8.2" gives
     * instance; in all other cases it is instance.
     */
    private fun resolveApiVersion(): CloudClient {
        if (!UserRepository.primaryRepository.hasValidAccessToken
            && UserRepository.primaryRepository.isMigrated) {
            val v = bleConnector.deviceInfo?.softwareVersion
            if (v != null) {
                return if (VersionComparator.compare(v, "4.0.0") != ComparisonResult.ASCENDING) {
                    CloudClient.euInstance
                } else {
                    CloudClient.instance
                }
            }
        }
        return CloudClient.instance
    }

    /**
     * Clearing disposables cancels the 60-second connection timer, and any other subscription
     * still held, before names are forwarded.
     */
    override fun onNamesReceived(list: List<String>) {
        disposables.clear()
        listenerRef?.get()?.onNamesReceived(list)
    }

    /**
     * Reports the reason, stops the controller timer, ends the bind and unshares the device if the
     * cloud lookup had succeeded.
     */
    override fun onStateChanged(reason: ProvisionErrorType) {
        listenerRef?.get()?.onBindError(reason)
        deviceSession?.setTimerEnabled(false)
        bindingActive = false
        unbindDevice()
    }

    /**
     * The first status while binding counts as success: it registers the controller's device with
     * DeviceManager, cancels the 90-second timer and stops discovery; later statuses are ignored.
     */
    override fun onStatus(data: MqttModel) {
        if (!bindingActive) return

        listenerRef?.get()?.onBindComplete()
        deviceSession?.let {
            it.setTimerEnabled(false)
            DeviceManager.getInstance().addDevice(it.getDevice(), it)
        }

        timeoutSubscription?.dispose()
        bindingActive = false
        DeviceDiscovery.getInstance().stopDiscovery()
        DeviceManager.getInstance().clearLocalDevices()
    }

    /**
     * Power changes are ignored here.
     */
    override fun onPowerChanged(enabled: Boolean) {
    }

    /**
     * Marks the connection as made and schedules discovery to stop.
     */
    override fun onCompleted() {
        connectedFlag = true
        DeviceManager.getInstance().scheduleStopDiscovery()
    }
}
