/*
 * Holds the signed-in user's session for one backend environment in memory and persists it to that
 * environment's Realm database. Construction reads the account row keyed by the device's unique
 * user key and follows its stored token to an installation row. It copies that row's columns into
 * private backing fields and converts its devices to DeviceMoshi objects, notifying the listener
 * once per device. The writers each open a Realm and write inside a transaction; on an exception
 * they cancel any open transaction and close the Realm. Two instances exist, one per environment,
 * and are reached through the companion object.
 */
package app.context

import android.annotation.SuppressLint
import android.util.Base64
import app.device.model.DeviceEntity
import app.device.model.Installation
import app.device.model.RealmAccount
import app.device.model.RealmDeviceConfig
import app.realm.RealmManager
import app.ui.AppHelper
import com.dorrinia.android.common_models.enums.GenderEnum
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import environment.Environment
import io.realm.Realm
import io.reactivex.Observable
import logging.Logger
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

/**
 * The constructor is private, so instances come only from InstanceHolder. The listener is held
 * weakly, so a cleared reference silently skips notifications.
 */
class UserRepository private constructor(
    private val configuration: Environment,
    private val listenerRef: WeakReference<DevicesListener>
) {
    /**
     * Collects the device-conversion subscriptions created in init and loadUser.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Null until a device conversion succeeds or updateUserDevices commits. clearSession sets it
     * back to null.
     */
    var devices: List<DeviceMoshi>? = null
        private set

    /**
     * Backing fields filled from the account row (token, retained account) and the installation
     * row (the rest). Each field reads the same installation column in init and loadUser that
     * saveUser writes.
     */
    private var _refreshToken: String? = null
    private var _account: String? = null
    private var _userId: String? = null
    private var _accessToken: String? = null
    private var _nickname: String? = null
    private var _phone: String? = null
    private var _avatarUrl: String? = null
    private var _gender: GenderEnum? = null
    private var _birthday: String? = null
    private var _region: String? = null
    private var _city: String? = null
    private var _photo: ByteArray? = null
    /**
     * Restored only in init from isInstallationActive. loadUser leaves it unchanged;
     * markUserMigrated and clearSession change it.
     */
    private var _migrated = false
    private var _signature: ByteArray? = null

    // Restores the signed-in user from the refresh token stored for this device.
    init {
        // This key is the id of the RealmAccount row. Unlike the save methods, init does not
        // return early when the key is empty.
        val identityKey = AppHelper.getUniqueUserKey(ApplicationHolder.application!!)
        try {
            val realm = RealmManager.instance.getRealm(configuration)
            val account = realm.where(RealmAccount::class.java)
                .equalTo("id", identityKey)
                .findFirst()
            if (account != null) {
                _refreshToken = account.readToken()
                _account = account.readLastName()
                // The installation is matched by the account's token rather than by user id.
                // saveRefreshToken and saveUser are where a token gets written onto an
                // installation.
                val installation = realm.where(Installation::class.java)
                    .equalTo("refreshToken", _refreshToken)
                    .findFirst()
                if (installation != null) {
                    _userId = installation.installationName
                    _accessToken = installation.installationAddress
                    _nickname = installation.installationCity
                    _phone = installation.installationZipCode
                    _avatarUrl = installation.installationContactEmail
                    _gender = GenderEnum.fromRawValue(installation.installationContactPhone)
                    // A stored null birthday becomes DEFAULT_BIRTHDAY here and in loadUser.
                    _birthday = installation.installationTimezone ?: DEFAULT_BIRTHDAY
                    _region = installation.installationRegion
                    _city = installation.installationDescription
                    _photo = installation.installationPhoto
                    _migrated = installation.isInstallationActive

                    // No scheduler is applied, so the chain runs synchronously on this thread. As
                    // a result, devices is assigned before realm.close below, while the Realm
                    // objects are still readable.
                    val disposable = Observable.fromIterable(installation.installationDevices.asIterable())
                        .map { device ->
                            // Each device is reported on its own, with its id only when flagged.
                            val flaggedIds = ArrayList<String>()
                            // Example: device A is enabled and device B is not, so the listener
                            // receives [A] and then an empty list.
                            if (device.isDeviceEnabled) {
                                flaggedIds.add(device.deviceId)
                            }
                            listenerRef.get()?.onDevicesChanged(flaggedIds)
                            device.toDeviceMoshi()
                        }
                        .toList()
                        .subscribe(
                            { devices = it },
                            { Logger.e(it, "Failed to convert DeviceRealm to DeviceMoshi") }
                        )
                    subscriptions.add(disposable)
                }
            }
            realm.close()
        } catch (e: Exception) {
            Logger.e(e, "Failed to open database.")
        }
    }

    interface DevicesListener {
        fun onDevicesChanged(deviceIds: List<String>)
    }

    /**
     * Reloads the in-memory fields from the installation whose id matches. saveUser calls it after
     * committing, so the fields reflect what was actually stored. If no row is found, the fields
     * are left as they were. Unlike init, it does not notify the listener or touch _migrated.
     */
    private fun loadUser(userId: String) {
        var realm: Realm? = null
        try {
            realm = RealmManager.instance.getRealm(configuration)
            val installation = realm.where(Installation::class.java)
                .equalTo("id", userId)
                .findFirst()
            if (installation != null) {
                _userId = installation.installationName
                _accessToken = installation.installationAddress
                _nickname = installation.installationCity
                _phone = installation.installationZipCode
                _avatarUrl = installation.installationContactEmail
                _gender = GenderEnum.fromRawValue(installation.installationContactPhone)
                _birthday = installation.installationTimezone ?: DEFAULT_BIRTHDAY
                _region = installation.installationRegion
                _city = installation.installationDescription
                _photo = installation.installationPhoto

                val disposable = Observable.fromIterable(installation.installationDevices.asIterable())
                    .map { it.toDeviceMoshi() }
                    .toList()
                    .subscribe(
                        { devices = it },
                        { Logger.e(it, "Failed to convert DeviceRealm to DeviceMoshi") }
                    )
                subscriptions.add(disposable)
            }
        } catch (e: Exception) {
            Logger.e(e, "Failed to load user info from database")
        } finally {
            realm?.close()
        }
    }

    val isMigrated: Boolean get() = _migrated
    /**
     * Signed in on the secondary cloud as well: the same flag, set once the secondary sign-in has
     * gone through.
     */
    val isLoggedIn: Boolean get() = _migrated
    val refreshToken: String? get() = _refreshToken
    val account: String? get() = _account
    val userId: String? get() = _userId
    val accessToken: String? get() = _accessToken
    val nickname: String? get() = _nickname
    val phone: String? get() = _phone
    val avatarUrl: String? get() = _avatarUrl
    /**
     * Falls back to UNKNOWN before any user is loaded.
     */
    val gender: GenderEnum get() = _gender ?: GenderEnum.UNKNOWN
    val birthday: String get() = _birthday ?: DEFAULT_BIRTHDAY
    val region: String? get() = _region
    val city: String? get() = _city
    val photo: ByteArray? get() = _photo
    val signature: ByteArray? get() = _signature

    /**
     * True only when a token is present and AppHelper.isValidPhone accepts it.
     */
    val hasValidAccessToken: Boolean
        get() = _accessToken != null && AppHelper.isValidPhone(_accessToken!!)

    @SuppressLint("HardwareIds")
    fun clearRetainedAccount() {
        val context = ApplicationHolder.application!!
        val identityKey = AppHelper.getUniqueUserKey(context)
        if (identityKey.isEmpty()) return
        var realm: Realm? = null
        try {
            realm = RealmManager.instance.getRealm(configuration)
            realm.beginTransaction()
            realm.where(RealmAccount::class.java)
                .equalTo("id", identityKey)
                .findFirst()?.let { account ->
                    account.writeLastName(null)
                    realm.copyToRealmOrUpdate(account)
                }
            realm.commitTransaction()
            realm.close()
        } catch (error: Exception) {
            realm?.run { if (isInTransaction) cancelTransaction(); close() }
        }
    }

    /**
     * Sets the flag that init reports to the listener on the next construction. The in-memory
     * devices list is not changed. An unknown id opens no transaction.
     */
    fun markDeviceMigrated(deviceId: String) {
        var realm: Realm? = null
        try {
            realm = RealmManager.instance.getRealm(configuration)
            realm.where(DeviceEntity::class.java)
                .equalTo("deviceId", deviceId)
                .findFirst()?.let { device ->
                    realm.beginTransaction()
                    device.isDeviceEnabled = true
                    realm.commitTransaction()
                }
        } catch (e: Exception) {
            Logger.e(e, "Failed to set device migrated")
        } finally {
            realm?.run { if (isInTransaction) cancelTransaction(); close() }
        }
    }

    fun markUserMigrated() {
        // Without a loaded user id nothing is written.
        val userId = _userId ?: return
        var realm: Realm? = null
        try {
            realm = RealmManager.instance.getRealm(configuration)
            realm.beginTransaction()
            realm.where(Installation::class.java)
                .equalTo("id", userId)
                .findFirst()?.let {
                    // Set only when the row exists, and before the commit. A later commit failure
                    // therefore leaves it true in memory while the row is rolled back.
                    _migrated = true
                    it.isInstallationActive = true
                }
            realm.commitTransaction()
        } catch (e: Exception) {
            Logger.e(e, "Failed to set user migrated.")
        } finally {
            realm?.run { if (isInTransaction) cancelTransaction(); close() }
        }
    }

    @SuppressLint("HardwareIds")
    fun saveRefreshToken(token: String) {
        val context = ApplicationHolder.application!!
        val identityKey = AppHelper.getUniqueUserKey(context)
        if (identityKey.isEmpty()) return
        var realm: Realm? = null
        try {
            realm = RealmManager.instance.getRealm(configuration)
            realm.beginTransaction()
            val account = realm.where(RealmAccount::class.java)
                .equalTo("id", identityKey)
                .findFirst()
                ?: RealmAccount().apply { writeFirstName(identityKey) }
            account.writeToken(token)
            realm.copyToRealmOrUpdate(account)

            _userId?.let { userId ->
                realm.where(Installation::class.java)
                    .equalTo("id", userId)
                    .findFirst()?.let { installation ->
                        installation.installationToken = token
                        realm.copyToRealmOrUpdate(installation)
                    }
            }
            realm.commitTransaction()
            // Updated only after the commit, so a failed write keeps the old in-memory token.
            _refreshToken = token
        } catch (e: Exception) {
            Logger.e(e, "Failed to update refresh token")
        } finally {
            realm?.run { if (isInTransaction) cancelTransaction(); close() }
        }
    }

    @SuppressLint("HardwareIds")
    fun saveRetainedAccount(account: String) {
        val context = ApplicationHolder.application!!
        val identityKey = AppHelper.getUniqueUserKey(context)
        if (identityKey.isEmpty()) return
        var realm: Realm? = null
        try {
            realm = RealmManager.instance.getRealm(configuration)
            realm.beginTransaction()
            val accountRealm = realm.where(RealmAccount::class.java)
                .equalTo("id", identityKey)
                .findFirst()
                ?: RealmAccount().apply { writeFirstName(identityKey) }
            accountRealm.writeLastName(account)
            realm.copyToRealmOrUpdate(accountRealm)
            realm.commitTransaction()
            _account = account
        } catch (e: Exception) {
            Logger.e(e, "Failed to update retained account")
        } finally {
            realm?.run { if (isInTransaction) cancelTransaction(); close() }
        }
    }

    /**
     * Silently ignored when the user id or account is missing. Otherwise it creates or updates the
     * installation row, then reloads the fields through loadUser.
     */
    fun saveUser(user: UserMoshi) {
        val userId = user.userId ?: return
        val account = user.account ?: return
        // With no saved token, the row gets an empty string.
        val refreshToken = _refreshToken ?: ""
        var realm: Realm? = null
        try {
            realm = RealmManager.instance.getRealm(configuration)
            realm.beginTransaction()
            val installation = realm.where(Installation::class.java)
                .equalTo("id", userId)
                .findFirst()
                ?: Installation().apply { installationName = userId }

            installation.run {
                installationToken = refreshToken
                installationAddress = account
                installationCity = user.nickname
                installationZipCode = user.firstName
                installationContactEmail = user.lastName
                // A missing gender is stored as UNKNOWN's raw value.
                installationContactPhone = user.gender?.rawValue ?: GenderEnum.UNKNOWN.rawValue
                installationTimezone = user.birthday
                installationRegion = user.email
                installationDescription = user.phone
                // Malformed Base64 throws IllegalArgumentException. That exception is caught below
                // and the transaction is cancelled, so nothing from this call is saved.
                installationPhoto = user.icon?.let { Base64.decode(it, Base64.NO_WRAP) }
            }
            realm.copyToRealmOrUpdate(installation)
            realm.commitTransaction()
            // Runs inside the try after the commit. It opens its own Realm, so a failure here does
            // not undo the saved row.
            loadUser(userId)
        } catch (e: Exception) {
            Logger.e(e, "Failed to update user database")
        } finally {
            realm?.run { if (isInTransaction) cancelTransaction(); close() }
        }
    }

    /**
     * Updates one stored device belonging to the current user. It does not add missing devices or
     * change the in-memory devices list.
     */
    fun updateUserDevice(device: DeviceMoshi) {
        if (_userId == null) return
        // This early return is what makes the !! on both ids below hold.
        if (device.manufacturerId == null || device.modelId == null) return
        var realm: Realm? = null

        try {
            realm = RealmManager.instance.getRealm(configuration)
            realm.beginTransaction()
            realm.where(Installation::class.java)
                .equalTo("id", _userId)
                .findFirst()?.let { installation ->
                    installation.installationDevices.find { it.deviceId == device.deviceId }?.let { realmDevice ->
                        realmDevice.run {
                            deviceModel = device.deviceName
                            devicePort = device.manufacturerId!!
                            deviceIp = device.manufacturer
                            deviceTimeoutMs = device.modelId!!
                            deviceSerialNumber = device.model
                            // A null activated value is stored as online.
                            deviceOnline = device.activated ?: true
                            deviceFirmwareVersion = device.hardwareVersion
                            deviceMacAddress = device.softwareVersion
                            deviceLocation = device.ownerId
                            deviceDescription = device.ownerNickname
                            // The existing owner config is reused when present, and only the keys
                            // from properties are loaded into it.
                            device.properties?.let { config ->
                                val ownerConfig = deviceOwner ?: RealmDeviceConfig()
                                ownerConfig.loadFromMap(config)
                                realm.copyToRealmOrUpdate(ownerConfig)
                                deviceOwner = ownerConfig
                            }
                        }
                        realm.copyToRealmOrUpdate(realmDevice)
                        // Commits only when both the installation and the device were found.
                        // Otherwise finally cancels the open transaction.
                        realm.commitTransaction()
                    }
                }
        } catch (e: Exception) {
            Logger.e(e, "Failed to update user device")
        } finally {
            realm?.run { if (isInTransaction) cancelTransaction(); close() }
        }
    }

    /**
     * Replaces the user's device set with the given list. Example: stored [a, c] and remote [a, b]
     * means c is unlinked and deleted, a is updated, and b is created and linked.
     */
    fun updateUserDevices(devices: List<DeviceMoshi>) {
        if (_userId == null) return
        var realm: Realm? = null

        try {
            realm = RealmManager.instance.getRealm(configuration)
            realm.beginTransaction()

            val installation = realm.where(Installation::class.java)
                .equalTo("id", _userId)
                .findFirst()
                ?: return

            val remoteIds = devices.map(DeviceMoshi::deviceId)
            val toRemove = installation.installationDevices.filter { it.deviceId !in remoteIds }
            installation.installationDevices.removeAll(toRemove)
            // Rows are unlinked from the installation's list before being deleted from the Realm.
            toRemove.forEach { it.deleteFromRealm() }

            devices.forEach { device ->
                if (device.manufacturerId == null || device.modelId == null) return@forEach

                // Looked up across all devices, not only this installation's. A match is reused
                // and linked here.
                val realmDevice = realm.where(DeviceEntity::class.java)
                    .equalTo("deviceId", device.deviceId)
                    .findFirst() ?: DeviceEntity().apply {
                        deviceId = device.deviceId
                    }

                realmDevice.run {
                    deviceModel = device.deviceName
                    devicePort = device.manufacturerId!!
                    deviceIp = device.manufacturer
                    deviceTimeoutMs = device.modelId!!
                    deviceSerialNumber = device.model
                    deviceOnline = device.activated ?: true
                    deviceFirmwareVersion = device.hardwareVersion
                    deviceMacAddress = device.softwareVersion
                    deviceLocation = device.ownerId
                    deviceDescription = device.ownerNickname
                    device.properties?.let { config ->
                        val ownerConfig = deviceOwner ?: RealmDeviceConfig()
                        ownerConfig.loadFromMap(config)
                        realm.copyToRealm(ownerConfig)
                        deviceOwner = ownerConfig
                    }
                }

                // Prevents a device from being linked to the installation twice.
                if (realmDevice !in installation.installationDevices) {
                    installation.installationDevices.add(realmDevice)
                }
                realm.copyToRealmOrUpdate(realmDevice)
            }
            realm.copyToRealmOrUpdate(installation)
            realm.commitTransaction()
            // The in-memory list becomes the whole input, including entries skipped above.
            this.devices = devices
        } catch (e: Exception) {
            Logger.e(e, "Failed to update user devices")
        } finally {
            realm?.run { if (isInTransaction) cancelTransaction(); close() }
        }
    }

    @SuppressLint("HardwareIds")
    fun clearSession() {
        _refreshToken = null
        _userId = null
        _accessToken = null
        _nickname = null
        _phone = null
        _avatarUrl = null
        _gender = GenderEnum.UNKNOWN
        _birthday = DEFAULT_BIRTHDAY
        _region = null
        _city = null
        _photo = null
        devices = null
        _migrated = false

        val context = ApplicationHolder.application!!
        val identityKey = AppHelper.getUniqueUserKey(context)
        var realm: Realm? = null
        try {
            realm = RealmManager.instance.getRealm(configuration)
            realm.where(RealmAccount::class.java)
                .equalTo("id", identityKey)
                .findFirst()
                ?.let {
                    realm.beginTransaction()
                    it.writeToken(null)
                    realm.copyToRealmOrUpdate(it)
                    realm.commitTransaction()
                }
            // A separate transaction: the token clear above is already committed even if these
            // deletes fail.
            realm.beginTransaction()
            realm.delete(Installation::class.java)
            realm.delete(DeviceEntity::class.java)
            realm.commitTransaction()
        } catch (e: Exception) {
            Logger.e(e, "Failed to clear app configuration.")
        } finally {
            realm?.run { if (isInTransaction) cancelTransaction(); close() }
        }
    }

    /**
     * Clears only the in-memory value. The stored retained account is removed by
     * clearRetainedAccount.
     */
    fun resetRetainedAccount() {
        _account = null
    }

    /**
     * Searches only the in-memory list. Returns null before devices are loaded.
     */
    fun findDevice(deviceId: String): DeviceMoshi? =
        devices?.find { it.deviceId == deviceId }

    // One repository per backend environment.
    internal object InstanceHolder {
        /**
         * Both instances share the same listener reference. The holder object is initialised on
         * first access, so both repositories are constructed together the first time either one is
         * requested.
         */
        val primaryRepository = UserRepository(Environment.LegacyEnvironment, ApplicationHolder.activityRef!!)
        val secondaryRepository = UserRepository(Environment.FrankfurtEnvironment, ApplicationHolder.activityRef!!)
    }

    companion object {
        /**
         * Used whenever a stored or in-memory birthday is null.
         */
        private const val DEFAULT_BIRTHDAY = "1990-01-01"

        /**
         * Defers touching InstanceHolder until a repository is first requested.
         */
        private val primaryRepositoryLazy = lazy { InstanceHolder.primaryRepository }
        private val secondaryRepositoryLazy = lazy { InstanceHolder.secondaryRepository }

        val primaryRepository: UserRepository get() = primaryRepositoryLazy.value
        val secondaryRepository: UserRepository get() = secondaryRepositoryLazy.value

        // The same two repositories under the other names their callers use.
        @get:JvmName("instanceProperty")
        val instance: UserRepository get() = primaryRepository
        val secondaryInstance: UserRepository get() = secondaryRepository

        /**
         * The instance property's getter is renamed to instanceProperty because its default JVM
         * name, getInstance, would clash with this function.
         */
        fun getInstance(): UserRepository = primaryRepository

        /**
         * Renamed because the JVM getter of primaryRepository already has the name
         * getPrimaryRepository.
         */
        @JvmName("primaryRepositoryOf")
        fun getPrimaryRepository(): UserRepository = primaryRepository

        /**
         * Renamed for the same clash, here with the getter of secondaryRepository.
         */
        @JvmName("secondaryRepositoryOf")
        fun getSecondaryRepository(): UserRepository = secondaryRepository
    }
}
