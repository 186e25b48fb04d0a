/*
 * Keeps one shared, process-wide set of device records and starts cloud requests for devices,
 * tasks, users and settings. Most methods build an Rx chain on a CloudClient and subscribe right
 * away, adding the subscription to one CompositeDisposable so that clear can cancel all pending
 * work. The selected ids come from the user-repository device callback and decide which cloud
 * client fetchFirmwares uses. Callers get a Single back only from changePassword and
 * fetchFirmwares, and nothing runs until that Single is subscribed.
 */
package app.devices

import alexa.errorHandler
import app.cloud.CloudClient
import app.context.UserRepository
import app.device.model.RealmAccount
import app.device3.BrokerConnectionManager
import app.device3.DeviceGeneration
import logging.Logger
import app.ui.AppHelper
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.FirmwareMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.BaseApplication
import environment.Environment
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.realm.Realm

class DeviceRepository : UserRepository.DevicesListener {

    companion object {

        /**
         * Created eagerly, so every caller of getInstance shares the same lists and map.
         */
        private val INSTANCE = DeviceRepository()

        fun getInstance(): DeviceRepository {
            return INSTANCE
        }
    }

    private val disposables = CompositeDisposable()
    /**
     * Filled by onDevicesChanged and read through isSelectedDevice, and emptied by clear.
     */
    val selectedDeviceIds = ArrayList<String>()

    /**
     * Within this class, this map and the list below are only emptied by clear, never filled.
     */
    val deviceEndpoints = hashMapOf<String, Environment>()

    val updatingDeviceIds = ArrayList<String>()

    /**
     * Adds ids without duplicates and never removes any, so [a, b] followed by [b, c] leaves [a,
     * b, c].
     */
    override fun onDevicesChanged(ids: List<String>) {
        for (id in ids) {
            if (!selectedDeviceIds.contains(id)) {
                selectedDeviceIds.add(id)
            }
        }
    }

    fun changePassword(
        username: String,
        pwd: UserMoshi
    ): Single<UserMoshi> {
        // Looks up the account first, then writes pwd with that account's userId copied in; if
        // userId is null, the !! throws inside flatMap and the Single fails.
        return CloudClient.euInstance
            .getUserByAccount(username)
            .flatMap {
                CloudClient.euInstance.updateUser(
                    it.userId!!,
                    pwd.copy(userId = it.userId!!)
                )
            }
    }

    fun fetchFirmwares(device: DeviceMoshi): Single<List<FirmwareMoshi>> {
        // A device that is not selected, when the primary user has a valid token or is not
        // migrated, reads from CloudClient.instance; a selected device always takes the EU path.
        if (!device.isSelectedDevice() && (UserRepository
                .primaryRepository.hasValidAccessToken || !UserRepository.primaryRepository.isMigrated)
        ) {
            return CloudClient.instance.listFirmware(device.deviceId)
        }
        // the list is emitted once the Frankfurt generation is available
        return CloudClient.euInstance
            .listFirmware(device.deviceId)
            .flatMap { list: List<FirmwareMoshi> ->
                BrokerConnectionManager.getBrokerConnection(DeviceGeneration.FRANKFURT)
                    .flatMap { _: DeviceGeneration -> Observable.just(list) }
                    .firstOrError()
            }
    }

    /**
     * For each device, the getDevice call must succeed before the update runs, and only a
     * successful update leads to setting the preferred endpoint to Frankfurt.
     */
    fun syncDeviceEndpoints(devices: List<DeviceMoshi>) {
        for (device in devices) {
            val single: Single<DeviceMoshi> = CloudClient.euInstance
                .getDevice(device.deviceId)
                .flatMap {
                    // Server-managed fields are nulled, so the update carries only the remaining
                    // client-side fields.
                    CloudClient.euInstance
                        .updateDevice(
                            device.deviceId,
                            device.copy(
                                status = null,
                                activated = null,
                                created = null,
                                lastUpdated = null,
                                deviceUsers = null,
                                ownerId = null,
                                properties = null,
                                isTrial = null,
                                expiration = null,
                                isExpired = null,
                                authorities = null
                            )
                        )
                }
            // Held in disposables, so clear cancels any sync still in flight.
            disposables.add(
                single.subscribeBy(
                    errorHandler
                ) {
                    updateEndpoint(
                        device.deviceId,
                        Environment.FrankfurtEnvironment,
                        CloudClient.euInstance
                    )
                })
        }
    }

    /**
     * Each EU task delete is mapped to 0 and its errors are swallowed, so one failed delete does
     * not stop the chain. Tasks listed by CloudClient.instance are then recreated on the EU client
     * with taskId cleared and version reset to 0.
     */
    fun disableScheduledTasks(deviceId: String) {

        // delete tasks (CloudVersion2)
        // get tasks (CloudVersion1)
        // create tasks (CloudVersion2)
        val single =
            CloudClient.euInstance
                .listScheduledTasks(deviceId)
                .flatMap { result ->
                    val singleList: MutableList<Single<Int>> = arrayListOf()
                    for (v in result) {
                        singleList.add(CloudClient.euInstance
                            .deleteScheduledTask(deviceId, v.taskId!!)
                            .map { 0 }
                            .onErrorReturn { 0 }
                        )
                    }
                    // When there is nothing to delete, an empty array lets the chain go straight
                    // on to the listing step.
                    if (singleList.isEmpty()) Single.just(arrayOf<Any>()) else Single.zip(singleList) { t -> t }
                }
                .flatMap {
                    CloudClient.instance
                        .listScheduledTasks(deviceId)
                }
                .flatMap { result ->
                    val singleList: MutableList<Single<Int>> = arrayListOf()
                    for (t in result) {
                        singleList.add(CloudClient.euInstance
                            .createScheduledTask(deviceId, t.copy(taskId = null, version = 0))
                            .map { 0 }
                            .onErrorReturn { 0 })
                    }
                    Single.zip(singleList) { t -> t }
                }

        // Failures go to errorHandler and the zipped result is discarded.
        val sub = single.subscribeBy(errorHandler, { })
        disposables.add(sub)
    }

    /**
     * The passed Realm is always closed in finally, so the caller must not use it afterwards.
     */
    fun saveLoginInfo(
        account: String,
        pwd: String,
        realm: Realm
    ) {
        try {
            realm.beginTransaction()
            val realmAccountModel = realm.where(
                RealmAccount::class.java
            ).equalTo("id", AppHelper.getUniqueUserKey(BaseApplication.getInstance()))
                .findFirst()
            // When no account matches the user key, nothing is written, but the empty transaction
            // is still committed.
            if (realmAccountModel != null) {
                realmAccountModel.writeDisplayName(account)
                realmAccountModel.writeRegion(pwd)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            Logger.e(e, "Failed to save login info.")
        } finally {
            // Reached only when an exception came before commitTransaction, and it rolls back the
            // partial writes.
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
            realm.close()
        }
    }

    /**
     * Fire-and-forget call on CloudClient.instance whose result is ignored.
     */
    fun assignUser(deviceId: String, userId: String) {
        disposables.add(
            CloudClient.instance
                    .unshareDevice(deviceId, userId).subscribeBy(errorHandler, {})
        )
    }

    fun assignCurrentUser(devices: List<DeviceMoshi>) {

        // Returns without any request when the primary user has no id.
        val userId = UserRepository.primaryRepository.userId ?: return

        // Sends one independent request per device, so a failure on one device does not affect the
        // others.
        for (model in devices) {
            disposables.add(
                CloudClient.euInstance
                    .unshareDevice(model.deviceId, userId).subscribeBy(errorHandler, {})
            )
        }
    }

    fun updateGoogleHomeSettings(
        deviceId: String,
        currentUserId: String?,
        previousUserId: String?,
        state: String?
    ) {
        // Only non-null arguments become properties; for example, currentUserId "u1" with the rest
        // null sends just google_home_current_user_id.
        val properties = HashMap<String, String>()
        if (currentUserId != null) {
            properties["google_home_current_user_id"] = currentUserId
        }
        if (previousUserId != null) {
            properties["google_home_previous_user_id"] = previousUserId
        }
        if (state != null) {
            properties["google_home_enable"] = state
        }
        // With all three arguments null, no request is sent.
        if (properties.isEmpty()) {
            return
        }
        val deviceModel = DeviceMoshi(deviceId = deviceId, properties = properties)
        disposables.add(
            CloudClient.euInstance
                .updateDeviceProperties(deviceId, deviceModel).subscribeBy(errorHandler, {})
        )
    }

    /**
     * Forgets the selected, migrating and endpoint records, and the pending requests: used at
     * logout.
     */
    fun clear() {
        // clear rather than dispose, so the container keeps accepting new subscriptions after
        // logout.
        disposables.clear()
        selectedDeviceIds.clear()
        deviceEndpoints.clear()
        updatingDeviceIds.clear()
    }

    /**
     * Stores endpoint.name as preferred_end_point through the given client. For example,
     * syncDeviceEndpoints passes FrankfurtEnvironment with euInstance. It does not record anything
     * in deviceEndpoints.
     */
    fun updateEndpoint(
        deviceId: String,
        endpoint: Environment,
        networkService: CloudClient
    ) {
        disposables.add(
            networkService.updateDeviceProperties(
                    deviceId, DeviceMoshi(
                        deviceId = deviceId,
                        properties = mapOf(
                            "preferred_end_point" to endpoint.name
                        )
                    )
                ).subscribeBy(errorHandler, {})
        )
    }
}
