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
import i6.a_2
import j5.n_2
import x7.j0_2

class MessageViewModel : BaseViewModel() {
    // Migrated accounts without a valid access token go through the migrated client
    private val networkService: CloudClient
        get() = if (UserRepository.getInstance().hasValidAccessToken() || !UserRepository.getInstance().isMigrated()) {
            // This is a getter, so the client is chosen again on every request; a token refresh or
            // migration changes which client the next call uses.
            CloudClient.defaultInstance
        } else {
            CloudClient.migratedInstance
        }

    public override fun reset() {
    }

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
     * Once the server call completes, only the first page (index 0, 20 items) is reloaded. The
     * build flavor's name is the app name, so later pages already fetched are not reloaded.
     */
    fun deleteBroadcastMessages(msg: MessageDeleteMoshi) =
        networkService.deleteMessage(msg).i {
            MessageRepository.getInstance().fetchBroadcastMessages(
                0L,
                20L,
                BuildFlavor.getInstance().flavorName,
            ).m { it }
        }

    fun updateBroadcastMessages(messageId: Long, isDeleted: Boolean) =
        networkService.markMessagesRead(messageId, isDeleted).i {
            MessageRepository.getInstance().fetchBroadcastMessages(
                0L,
                20L,
                BuildFlavor.getInstance().flavorName,
            ).m { it }
        }

    fun readBroadcastMessages(moshi: MessageReadMoshi) =
        networkService.markMessageRead(moshi).i {
            MessageRepository.getInstance().fetchBroadcastMessages(
                0L,
                20L,
                BuildFlavor.getInstance().flavorName,
            ).m { it }
        }

    /**
     * Device variants reload the first page too, in the current app language read at call time.
     * Locale.toString() gives forms like "en_US".
     */
    fun deleteDeviceMessages(msg: MessageDeleteMoshi) =
        networkService.deleteMessages(msg).i {
            val lang =
                LocaleManager.getInstance(BaseApplication.getInstance()).language.locale.toString()
            MessageRepository.getInstance().fetchDeviceMessages(
                lang,
                0L,
                20L
            ).m { it }
        }

    fun updateDeviceMessages(messageId: Long, isDeleted: Boolean) =
        networkService.setMessageFlag(messageId, isDeleted).i {
            val lang =
                LocaleManager.getInstance(BaseApplication.getInstance()).language.locale.toString()
            MessageRepository.getInstance().fetchDeviceMessages(
                lang,
                0L,
                20L
            ).m { it }
        }

    fun readDeviceMessages(moshi: MessageReadMoshi) =
        networkService.markMessageReadStatus(moshi).i {
            val lang =
                LocaleManager.getInstance(BaseApplication.getInstance()).language.locale.toString()
            MessageRepository.getInstance().fetchDeviceMessages(
                lang,
                0L,
                20L
            ).m { it }
        }

    /**
     * This passes straight through to the repository; unlike the mutating calls above, it triggers
     * no extra reload.
     */
    fun getAppMessages(
        index: Long,
        limit: Long,
        appName: String
    ): n_2<List<MessageContentMoshi>> {
        return MessageRepository.getInstance().fetchBroadcastMessages(index, limit, appName)
    }

    fun getDeviceMessages(): List<MessageContentMoshi> {
        return MessageRepository.getInstance().broadcastMessages
    }

    fun getUnreadCount(): Long {
        return MessageRepository.getInstance().broadcastPageCount
    }

    fun getBroadcastMessagesFlow(): a_2<List<MessageContentMoshi>> {
        return MessageRepository.getInstance().broadcastMessagesSubject
    }

    fun getTotalCount(): Long {
        return MessageRepository.getInstance().deviceMessagePageCount
    }

    fun getPendingCount(): Int {
        return MessageRepository.getInstance().unreadDeviceCount
    }

    fun getInvitationsFlow(): a_2<List<MessageContentMoshi>> {
        return MessageRepository.getInstance().deviceMessagesSubject
    }

    fun getLocalizedMessages(
        lang: String,
        index: Long,
        limit: Long
    ): n_2<List<MessageContentMoshi>> {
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

    /**
     * A null status is passed through unchanged to the repository.
     */
    fun getInvitationsByStatus(status: InvitationStatus? = null): n_2<List<InvitationMoshi>> {
        return MessageRepository.getInstance().fetchInvitations(status)
    }

    fun getInvitationsFlowAll(): a_2<List<InvitationMoshi>> {
        return MessageRepository.getInstance().invitationsSubject
    }

    fun getPendingDeviceCount(): Int {
        return MessageRepository.getInstance().unreadBroadcastCount
    }

    /**
     * This calls bindDevice; fetchDeviceDetail below calls unbindDevice with the same arguments.
     */
    fun fetchDeviceDetailChecked(deviceId: String, userId: String): n_2<j0_2> {
        return networkService.bindDevice(deviceId, userId)
    }


    /**
     * Ids come from the repository's broadcastMessages at call time. Selected ids not in that list
     * keep their state in both branches.
     */
    fun selectAllDevices(selectAll: Boolean) {
        if (selectAll) {
            MessageRepository.getInstance().broadcastMessages.forEach {
                setDeviceSelected(it.id, selectAll)
            }
        } else {
            MessageRepository.getInstance().broadcastMessages.forEach {
                unselectDevice(it.id)
            }
        }
    }

    /**
     * The contains check keeps each id at most once, so a single remove clears it. remove takes a
     * Long value here, not an index.
     */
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
     * Ids come from the repository's deviceMessages at call time. Ids outside that list are left
     * as they are.
     */
    fun selectAllBroadcasts(selectAll: Boolean) {
        if (selectAll) {
            MessageRepository.getInstance().deviceMessages.forEach {
                setBroadcastSelected(it.id, selectAll)
            }
        } else {
            MessageRepository.getInstance().deviceMessages.forEach {
                unselectBroadcast(it.id)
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

    fun fetchDeviceDetail(deviceId: String, userId: String): n_2<j0_2> {
        return networkService.unbindDevice(deviceId, userId)
    }

}
