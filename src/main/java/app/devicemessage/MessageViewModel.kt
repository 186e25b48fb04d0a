/*
 * Gives a message screen its broadcast, device-message and invitation operations by delegating to
 * the shared MessageRepository singleton and to a CloudClient chosen on each call. Each delete,
 * flag update or mark-read call sends one network request and, once it emits, chains a fetch of
 * the first page, so the caller receives the refreshed list. The getters read cached lists, counts
 * and BehaviorSubjects held in the repository without any network call. Selection state lives in
 * two id lists owned by this view model and filled from the repository's cached lists.
 */
package app.devicemessage

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import app.robot.BuildFlavor
import app.robot.LocaleManager
import com.dorrinia.android.common_models.moshi.InvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import com.dorrinia.android.common_models.moshi.MessageReadMoshi
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import okhttp3.ResponseBody

class MessageViewModel : BaseViewModel() {
    // Migrated accounts without a valid access token go through the migrated client
    private val networkService: CloudClient
        get() = if (UserRepository.primaryRepository.hasValidAccessToken || !UserRepository.primaryRepository.isMigrated) {
            CloudClient.instance
        } else {
            CloudClient.euInstance
        }

    /**
     * Does nothing, so the fields and selection lists below keep their values across a reset.
     */
    public override fun reset() {
    }

    /**
     * Nothing in this class reads these fields; they only hold screen state that callers set and
     * read.
     */
    var messageFilter: MessageType? = null
    var deviceName: String? = null
    var senderId: String? = null
    var deviceContentType: MessageContentMoshi.DeviceMessageContentType? = null
    var contentTitle: String? = null
    var deviceMessageId: Long? = null
    var broadcastId: String? = null
    var deviceId: String? = null
    var lastReadId: Long? = null
    var broadcastContentType: MessageContentMoshi.BroadcastMessageContentType? = null
    var queryText: String? = null
    /**
     * Each id is kept at most once, because setDeviceSelected and setBroadcastSelected check
     * contains before adding.
     */
    val selectedBroadcastIds: ArrayList<Long> = arrayListOf()
    val selectedDeviceIds: ArrayList<Long> = arrayListOf()

    private fun unselectDevice(id: Long) {
        if (selectedDeviceIds.contains(id)) {
            selectedDeviceIds.remove(id)
        }
    }

    private fun unselectBroadcast(id: Long) {
        if (selectedBroadcastIds.contains(id)) {
            selectedBroadcastIds.remove(id)
        }
    }

    fun clearSelectedDevices() {
        selectedDeviceIds.clear()
    }

    fun clearSelectedBroadcasts() {
        selectedBroadcastIds.clear()
    }

    /**
     * The delete's response is discarded. Only after it emits does the chain fetch index 0 with
     * limit 20 for the current flavor name; if the delete fails, flatMap is skipped and the error
     * reaches the subscriber. The trailing map returns each value unchanged.
     */
    fun deleteBroadcastMessages(msg: MessageDeleteMoshi) =
        networkService.deleteBroadcastMessage(msg).flatMap {
            MessageRepository.getInstance().fetchBroadcastMessages(
                0L,
                20L,
                BuildFlavor.getInstance().flavorName,
            ).map { it }
        }

    /**
     * Same chain as deleteBroadcastMessages: the flag update's response is replaced by the
     * refreshed first page of 20 broadcasts.
     */
    fun updateBroadcastMessages(messageId: Long, isDeleted: Boolean) =
        networkService.updateBroadcastMessageReadFlag(messageId, isDeleted).flatMap {
            MessageRepository.getInstance().fetchBroadcastMessages(
                0L,
                20L,
                BuildFlavor.getInstance().flavorName,
            ).map { it }
        }

    /**
     * Same refresh of the first 20 broadcasts, triggered once markMessageRead succeeds.
     */
    fun readBroadcastMessages(moshi: MessageReadMoshi) =
        networkService.markMessageRead(moshi).flatMap {
            MessageRepository.getInstance().fetchBroadcastMessages(
                0L,
                20L,
                BuildFlavor.getInstance().flavorName,
            ).map { it }
        }

    /**
     * The language is read inside flatMap, so it reflects the locale when the delete succeeds, not
     * when this method was called. The first 20 device messages are then fetched in that language.
     */
    fun deleteDeviceMessages(msg: MessageDeleteMoshi) =
        networkService.deleteDeviceMessage(msg).flatMap {
            val lang =
                LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString()
            MessageRepository.getInstance().fetchDeviceMessages(
                lang,
                0L,
                20L
            ).map { it }
        }

    /**
     * Same locale-aware refetch as deleteDeviceMessages, run after the read-flag update emits.
     */
    fun updateDeviceMessages(messageId: Long, isDeleted: Boolean) =
        networkService.updateDeviceMessageReadFlag(messageId, isDeleted).flatMap {
            val lang =
                LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString()
            MessageRepository.getInstance().fetchDeviceMessages(
                lang,
                0L,
                20L
            ).map { it }
        }

    /**
     * Uses markMessageReadStatus, unlike readBroadcastMessages, then refetches the first 20 device
     * messages in the current language.
     */
    fun readDeviceMessages(moshi: MessageReadMoshi) =
        networkService.markMessageReadStatus(moshi).flatMap {
            val lang =
                LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString()
            MessageRepository.getInstance().fetchDeviceMessages(
                lang,
                0L,
                20L
            ).map { it }
        }

    /**
     * Callers choose index and limit here, unlike the fixed 0 and 20 used after mutations.
     */
    fun getAppMessages(
        index: Long,
        limit: Long,
        appName: String
    ): Single<List<MessageContentMoshi>> {
        return MessageRepository.getInstance().fetchBroadcastMessages(index, limit, appName)
    }

    /**
     * Reads the repository's broadcastMessages property directly; no request is made.
     */
    fun getDeviceMessages(): List<MessageContentMoshi> {
        return MessageRepository.getInstance().broadcastMessages
    }

    fun getUnreadCount(): Long {
        return MessageRepository.getInstance().broadcastPageCount
    }

    fun getBroadcastMessagesFlow(): BehaviorSubject<List<MessageContentMoshi>> {
        return MessageRepository.getInstance().broadcastMessagesSubject
    }

    fun getTotalCount(): Long {
        return MessageRepository.getInstance().deviceMessagePageCount
    }

    fun getPendingCount(): Int {
        return MessageRepository.getInstance().unreadDeviceCount
    }

    fun getInvitationsFlow(): BehaviorSubject<List<MessageContentMoshi>> {
        return MessageRepository.getInstance().deviceMessagesSubject
    }

    fun getLocalizedMessages(
        lang: String,
        index: Long,
        limit: Long
    ): Single<List<MessageContentMoshi>> {
        return MessageRepository.getInstance().fetchDeviceMessages(lang, index, limit)
    }

    fun getCachedMessages(): List<MessageContentMoshi> {
        return MessageRepository.getInstance().deviceMessages
    }

    fun getPageCount(): Int {
        return MessageRepository.getInstance().pendingInvitationCount
    }

    fun getInvitations(): List<InvitationMoshi> {
        return MessageRepository.getInstance().invitations
    }

    fun getInvitationsByStatus(status: InvitationStatus? = null): Single<List<InvitationMoshi>> {
        return MessageRepository.getInstance().fetchInvitations(status)
    }

    fun getInvitationsFlowAll(): BehaviorSubject<List<InvitationMoshi>> {
        return MessageRepository.getInstance().invitationsSubject
    }

    fun getPendingDeviceCount(): Int {
        return MessageRepository.getInstance().unreadBroadcastCount
    }

    /**
     * Rejects the invitation (InvitationFragment.onPositionRemoved); fetchDeviceDetail below accepts it.
     */
    fun fetchDeviceDetailChecked(deviceId: String, userId: String): Single<ResponseBody> {
        return networkService.rejectDeviceSharingInvitation(deviceId, userId)
    }


    /**
     * Walks the cached broadcastMessages and records their msgIds in selectedDeviceIds.
     * Deselecting removes only those ids, so any selected id not in that list stays.
     */
    fun selectAllDevices(selectAll: Boolean) {
        if (selectAll) {
            MessageRepository.getInstance().broadcastMessages.forEach {
                setDeviceSelected(it.msgId, selectAll)
            }
        } else {
            MessageRepository.getInstance().broadcastMessages.forEach {
                unselectDevice(it.msgId)
            }
        }
    }

    fun setDeviceSelected(id: Long, selected: Boolean) {
        if (selected) {
            if (!selectedDeviceIds.contains(id)) {
                selectedDeviceIds.add(id)
            }
        } else {
            if (selectedDeviceIds.contains(id)) {
                selectedDeviceIds.remove(id)
            }
        }
    }

    /**
     * Works like selectAllDevices, but walks deviceMessages into selectedBroadcastIds.
     */
    fun selectAllBroadcasts(selectAll: Boolean) {
        if (selectAll) {
            MessageRepository.getInstance().deviceMessages.forEach {
                setBroadcastSelected(it.msgId, selectAll)
            }
        } else {
            MessageRepository.getInstance().deviceMessages.forEach {
                unselectBroadcast(it.msgId)
            }
        }
    }

    fun setBroadcastSelected(id: Long, selected: Boolean) {
        if (selected) {
            if (!selectedBroadcastIds.contains(id)) {
                selectedBroadcastIds.add(id)
            }
        } else {
            if (selectedBroadcastIds.contains(id)) {
                selectedBroadcastIds.remove(id)
            }
        }
    }

    /**
     * Returns the raw response body without refetching invitations, so cached invitation lists
     * keep their old content until fetched again.
     */
    fun fetchDeviceDetail(deviceId: String, userId: String): Single<ResponseBody> {
        return networkService.acceptDeviceSharingInvitation(deviceId, userId)
    }

}
