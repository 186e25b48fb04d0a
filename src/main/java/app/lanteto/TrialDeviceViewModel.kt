/*
 * Holds the state of a trial-sharing screen for one device and wraps the device controller's
 * remote calls in RxJava types. A weakly held DeviceController supplies the update-mode API for
 * each call, and when it is unset or already collected those calls fail with
 * InvalidDeviceInfoException instead of running. Fetch methods store their results (trial config,
 * user, device users, invitations) in fields while mapping, so getters reflect server data only
 * after the returned stream has been subscribed and has succeeded; until then they fall back to
 * fixed defaults. bindUser runs optional Alexa token cleanup before a cloud call whose
 * subscription lives in a CompositeDisposable that clearSubscriptions disposes.
 */
package app.lanteto

import alexa.AlexaApi
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import app.device3.DeviceController
import app.device3.DeviceRegistry
import app.device3.DeviceType
import app.device3.getUpdateMode
import app.error.InvalidDeviceInfoException
import app.robot.BuildFlavor
import app.ui.DateUtils
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.DeviceUserMoshi
import com.dorrinia.android.common_models.moshi.InvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import com.dorrinia.android.common_models.moshi.TrialAuthority
import com.dorrinia.android.common_models.moshi.TrialDeviceConfigMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.lang.ref.WeakReference

class TrialDeviceViewModel : BaseViewModel() {
    /**
     * Held weakly so this view model does not keep the controller alive; every remote method reads
     * it afresh and treats a null result as missing device info.
     */
    private var deviceRef: WeakReference<DeviceController>? = null
    private var device: DeviceMoshi? = null
    private var user: UserMoshi? = null
    /**
     * Written only by observeShareNum, so it stays 0 until that stream emits.
     */
    private var shareNum = 0
    private var trialDays: Int? = null
    private var maxUsers: Int? = null
    private var deviceUsers = mutableListOf<DeviceUserMoshi>()
    private var startTime: String? = null
    private var endTime: String? = null
    private var trialAuthorities = mutableListOf<TrialAuthority>()
    /**
     * setTrialAuthority replaces the whole content, so this holds at most one entry when filled
     * that way.
     */
    private var selectedAuthority = mutableListOf<TrialAuthority>()
    /**
     * Holds only the subscription made in subscribeAddUser; the other methods hand their streams
     * to the caller to subscribe.
     */
    private val disposables = CompositeDisposable()
    private var trialConfig: TrialDeviceConfigMoshi? = null
    private var invitations = mutableListOf<InvitationMoshi>()

    fun setDeviceRef(ref: WeakReference<DeviceController>?) {
        this.deviceRef = ref
    }

    fun getDeviceRef(): WeakReference<DeviceController>? {
        return deviceRef
    }

    fun setDevice(device: DeviceMoshi?) {
        this.device = device
    }

    fun getDevice(): DeviceMoshi? {
        return device
    }

    fun setStartTime(startTime: String) {
        this.startTime = startTime
    }

    fun setEndTime(endTime: String) {
        this.endTime = endTime
    }

    fun setTrialAuthority(authority: TrialAuthority) {
        selectedAuthority.clear()
        selectedAuthority.add(authority)
    }

    fun getTrialAuthorities(): List<TrialAuthority> {
        return trialAuthorities
    }

    fun getSelectedAuthorities(): List<TrialAuthority> {
        return selectedAuthority
    }

    fun setTrialDays(days: Int) {
        this.trialDays = days
    }

    fun setMaxUsers(maxUsers: Int) {
        this.maxUsers = maxUsers
    }

    fun fetchTrialConfig(deviceId: String): Single<TrialDeviceConfigMoshi> {
        // The field updates below run inside map, so they happen only on a successful emission and
        // only once the caller subscribes.
        val deviceRef = this.deviceRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())
        return deviceRef.getUpdateMode().getTrialDeviceConfig(deviceId)
            .map { trialConfigMoshi ->
                this.trialConfig = trialConfigMoshi
                // Only the first authority from the config is kept; a null authorities list leaves
                // the list empty and the time, day and user fields unchanged.
                trialAuthorities.clear()
                this.trialConfig?.authorities?.let {
                    trialAuthorities.add(it[0])
                    // Minute-of-day values become "h:m" strings before conversion, for example 540
                    // becomes "9:0".
                    startTime = DateUtils.toUtcTimeStamp(formatMinutes(trialConfig?.startMinuteOfDay!!))
                    endTime = DateUtils.toUtcTimeStamp(formatMinutes(trialConfig?.endMinuteOfDay!!))
                    trialDays = trialConfig?.expirationInMinutes
                    maxUsers = trialConfig?.maxTrialUsers
                }
                trialConfigMoshi
            }
    }

    fun getTrialConfig(): TrialDeviceConfigMoshi? {
        return trialConfig
    }

    fun updateTrialConfig(deviceId: String, trialConfig: TrialDeviceConfigMoshi): Single<ResponseBody> {
        val deviceRef = this.deviceRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())
        return deviceRef.getUpdateMode().updateTrialConfig(deviceId, trialConfig)
    }

    fun fetchUserByAccount(account: String): Single<UserMoshi> {
        val deviceRef = this.deviceRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())
        return deviceRef.getUpdateMode().getUserByAccount(account)
            .map { userMoshi ->
                this.user = userMoshi
                userMoshi
            }
    }

    fun getUser(): UserMoshi? {
        return user
    }

    /**
     * Returns null when the user or its icon is absent, when decoding yields no bytes, or when
     * BitmapFactory cannot build an image from the bytes; Base64.decode throws on malformed input.
     */
    fun loadUserIcon(): Bitmap? {
        var icon: Bitmap? = null
        if (user?.icon != null) {
            val iconBytes = android.util.Base64.decode(user?.icon, android.util.Base64.NO_WRAP)
            icon = if (iconBytes.isNotEmpty()) {
                BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.size)
            } else {
                null
            }
        }
        return icon
    }

    fun getStartTime(): String {
        // Falls back to "09:00" until a start time is set or fetched, so getStartHour gives 9 and
        // getStartMinute gives 0.
        return startTime ?: "09:00"
    }

    fun getStartHour(): Int {
        // Expects a colon-separated string; a value without ":" makes the index 1 lookup in
        // getStartMinute throw, and a non-numeric part makes toInt throw.
        return getStartTime().split(":")[0].toInt()
    }

    fun getStartMinute(): Int {
        return getStartTime().split(":")[1].toInt()
    }

    /**
     * Zero-pads values below 10, so (7, 5) gives "07:05" and (14, 30) gives "14:30".
     */
    fun formatClock(hour: Int, minute: Int): String {
        val hourStr = if (hour < 10) "0$hour" else hour.toString()
        val minuteStr = if (minute < 10) "0$minute" else minute.toString()
        return "$hourStr:$minuteStr"
    }

    fun getStartMinutes(): Int {
        // Converts the stored time with DateUtils.toUtcTime and then counts minutes from midnight;
        // if that returns "01:30", the result is 1 * 60 + 30 = 90.
        val startTimeStr = DateUtils.toUtcTime(getStartTime())
        val hour = startTimeStr.split(":")[0].toInt()
        val minute = startTimeStr.split(":")[1].toInt()
        return hour * 60 + minute
    }

    fun getMaxUsers(): Int {
        // Defaults to 5 until setMaxUsers or fetchTrialConfig supplies maxTrialUsers.
        return maxUsers ?: 5
    }

    fun getInvitationList(): List<InvitationMoshi> {
        return invitations
    }

    fun getDeviceUserList(): List<DeviceUserMoshi> {
        return deviceUsers
    }

    fun getShareNum(): Int {
        return shareNum
    }

    fun getEndTime(): String {
        return endTime ?: "16:00"
    }

    fun getEndHour(): Int {
        return getEndTime().split(":")[0].toInt()
    }

    fun getEndMinute(): Int {
        return getEndTime().split(":")[1].toInt()
    }

    fun getEndMinutes(): Int {
        val endTimeStr = DateUtils.toUtcTime(getEndTime())
        val hour = endTimeStr.split(":")[0].toInt()
        val minute = endTimeStr.split(":")[1].toInt()
        return hour * 60 + minute
    }

    fun getTrialDays(): Int {
        // Defaults to 30; fetchTrialConfig fills it from the config's expirationInMinutes.
        return trialDays ?: 30
    }

    /**
     * Sums the lists as last filled by countInvitations and countDeviceUsers, so it matches
     * shareNum only after observeShareNum has emitted.
     */
    fun getTotalUserCount(): Int {
        return invitations.size + deviceUsers.size
    }

    /**
     * Despite the name, this issues the controller's deleteDevice call and passes the raw response
     * through.
     */
    fun fetchDeviceInfo(deviceId: String): Single<ResponseBody> {
        val deviceRef = this.deviceRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())
        return deviceRef.getUpdateMode().deleteDevice(deviceId)
    }

    /**
     * Issues rejectDeviceSharingInvitation for the given device and user; nothing in this view
     * model is updated.
     */
    fun fetchDeviceUser(deviceId: String, userId: String): Single<ResponseBody> {
        val deviceRef = this.deviceRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())
        return deviceRef.getUpdateMode().rejectDeviceSharingInvitation(deviceId, userId)
    }

    /**
     * Issues the controller's shareDevice call for the given device and user and returns its raw
     * response.
     */
    fun deleteDeviceUser(deviceId: String, userId: String): Single<ResponseBody> {
        val deviceRef = this.deviceRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())
        return deviceRef.getUpdateMode().shareDevice(deviceId, userId)
    }

    fun bindUser(deviceId: String, userId: String): Completable {
        // Both token helpers are called while the chain is built, so fetchAlexaToken reads the
        // stored refresh token before the property deletion runs. Errors from either step are
        // swallowed, so only the final cloud call can fail the returned Completable.
        return refreshAlexaToken(deviceId)
            .andThen(fetchAlexaToken(deviceId))
            .onErrorComplete()
            .andThen { observer: CompletableObserver ->
                subscribeAddUser(deviceId, userId, observer)
            }
    }

    private fun subscribeAddUser(deviceId: String, userId: String, observer: CompletableObserver) {
        // Forwards the cloud call's outcome to the downstream observer; the subscription is stored
        // so clearSubscriptions can cancel it.
        val subscribe = deviceService.unshareDevice(deviceId, userId).subscribeBy(
            { err -> observer.onError(err) },
            { observer.onComplete() },
        )
        this.disposables.add(subscribe)
    }

    override fun clearSubscriptions() {
        // dispose cancels the held subscriptions and also makes the container dispose anything
        // added later, so subscribeAddUser calls after this are cancelled at once.
        disposables.dispose()
        disposables.clear()
    }

    fun observeShareNum(deviceId: String): Observable<Int> {
        // Each Single emits once, so zip emits a single sum; an error from either count fails the
        // whole stream.
        val shareCount = countDeviceUsers(deviceId).toObservable()
        val invitationCount = countInvitations(deviceId).toObservable()
        // With 2 non-owner device users and 1 kept invitation, the stream emits 3 and shareNum
        // becomes 3.
        return Observable.zip(shareCount, invitationCount) { users: Int, invited: Int -> users + invited }
            .map { shareNum = it; it }
    }

    private fun countDeviceUsers(deviceId: String): Single<Int> {
        val deviceRef = this.deviceRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())
        // Rebuilds deviceUsers from scratch on each successful fetch, so repeated calls do not
        // accumulate entries.
        return deviceRef.getUpdateMode().getDeviceInfo(deviceId)
            .map { deviceMoshi ->
                this.deviceUsers.clear()
                val deviceList = deviceMoshi.deviceUsers
                if (deviceList != null && deviceList.size != 0) {
                    for (deviceUserMoshi in deviceList) {
                        // Users whose userId is contained in ownerId are left out; a null ownerId
                        // yields null here, which keeps the user.
                        if (deviceMoshi.ownerId?.contains(deviceUserMoshi.userId) != true) {
                            deviceUsers.add(deviceUserMoshi)
                        }
                    }
                }
                deviceUsers.size
            }
    }

    /**
     * Minutes are not zero-padded: 125 gives "2:5".
     */
    private fun formatMinutes(totalMinutes: Int): String {
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        return "$hours:$minutes"
    }

    // True when the invitee is already a device user or already has an invitation
    private fun isDuplicateInvitation(invitationMoshi: InvitationMoshi): Boolean {
        // Matches by comparing a device user's account, or a stored invitation's inviteeId,
        // against the candidate's inviteeId; with both lists empty it returns false.
        if (deviceUsers.size != 0) {
            for (deviceUserMoshi in deviceUsers) {
                if (deviceUserMoshi.account == invitationMoshi.inviteeId) {
                    return true
                }
                if (invitations.size != 0) {
                    for (invitationMoshi2 in invitations) {
                        if (invitationMoshi2.inviteeId == invitationMoshi.inviteeId) {
                            return true
                        }
                    }
                }
            }
        } else if (invitations.size != 0) {
            for (invitationMoshi3 in invitations) {
                if (invitationMoshi3.inviteeId == invitationMoshi.inviteeId) {
                    return true
                }
            }
        }
        return false
    }

    private fun countInvitations(deviceId: String): Single<Int> {
        val deviceRef = this.deviceRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())
        // Fetches invitations with status INVITED and rebuilds the invitations list on success,
        // keeping only entries that pass the three filters below.
        return deviceRef.getUpdateMode().respondInvitation(deviceId, InvitationStatus.INVITED)
            .map { invitationListMoshi ->
                this.invitations.clear()
                if (invitationListMoshi.invitations.isNotEmpty()) {
                    for (invitationMoshi in invitationListMoshi.invitations) {
                        // Non-vacuum devices are skipped on supported builds
                        if (BuildFlavor.getInstanceLazy().isSupportedModel &&
                            DeviceRegistry.instance.getCategory(invitationMoshi.manufacturerId, invitationMoshi.modelId) != DeviceType.VACUUM
                        ) {
                            continue
                        }
                        // Entries whose own status is not INVITED are dropped even though the
                        // request asked for that status.
                        if (InvitationStatus.INVITED != invitationMoshi.invitationStatus) {
                            continue
                        }
                        // Checked against the list as built so far, so a repeated invitee within
                        // one response is kept only once.
                        if (isDuplicateInvitation(invitationMoshi)) {
                            continue
                        }
                        invitations.add(invitationMoshi)
                    }
                }
                invitations.size
            }
    }

    private val deviceService: CloudClient
        private get() {
            // Evaluated on every access: the default client is used while the access token is
            // valid or the account is not migrated, otherwise the EU client.
            return if (UserRepository.primaryRepository.hasValidAccessToken || !UserRepository.primaryRepository.isMigrated) {
                CloudClient.instance
            } else {
                CloudClient.euInstance
            }
        }

    private fun refreshAlexaToken(deviceId: String): Completable {
        val deviceRef = this.deviceRef?.get()
        // Only the device owner deletes the stored token; with no controller or a non-owner it
        // completes immediately.
        if (deviceRef == null || !deviceRef.isOwner()) {
            return Completable.complete()
        }
        // The response body is discarded and any error is ignored, so this step never fails the
        // chain.
        return deviceService.deleteDeviceProperty(deviceId, "alexa_refreash_token")
                .flatMapCompletable { Completable.complete() }.onErrorComplete()
    }

    private fun fetchAlexaToken(deviceId: String): Completable {
        val deviceRef = this.deviceRef?.get()
        val deviceMoshi = deviceRef?.getDevice()
        // Read from the controller's cached device properties; a missing or empty value skips the
        // Alexa calls entirely.
        val refreshToken = deviceMoshi?.properties?.get("alexa_refreash_token")
        if (refreshToken != null && refreshToken.length > 0) {
            return Single
                .just(refreshToken)
                .observeOn(Schedulers.io())
                .map {
                    AlexaApi.refreshAccessToken(it)
                }
                .map {
                    AlexaApi.sendDeleteReport(deviceId)
                }
                .ignoreElement()
        }
        return Completable.complete()
    }

    fun exitTrialDevice2(deviceId: String): Single<ResponseBody> {
        val deviceRef = this.deviceRef?.get()
            ?: return Single.error(InvalidDeviceInfoException())
        return deviceRef.getUpdateMode().deleteDevice(deviceId).map {
            // After a successful delete the cached trial state is cleared, so the getters return
            // their defaults of 09:00, 16:00, 30 days and 5 users.
            this.trialAuthorities.clear()
            this.selectedAuthority.clear()
            this.startTime = null
            this.endTime = null
            this.trialDays = null
            this.maxUsers = null
            this.trialConfig = null
            fetchTrialConfig(deviceId)
            it
        }
    }
}
