package app.devicemessage

import app.cloud.CloudClient
import app.context.UserRepository
import com.dorrinia.android.common_models.moshi.InvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

/**
 * The message centre's store, shared by its screens: the device messages, broadcasts and
 * invitations fetched so far, their page and unread counts, and a subject for each list. Page 0
 * replaces a list; later pages are appended to it. The page counts hold the next page to load, 0
 * when the last one is in. Each fetch hands on, and emits, a copy of the whole list.
 */
class MessageRepository private constructor() {
    val deviceMessages = ArrayList<MessageContentMoshi>()
    val broadcastMessages = ArrayList<MessageContentMoshi>()
    val invitations = ArrayList<InvitationMoshi>()
    var deviceMessagePageCount = 0L
    var broadcastPageCount = 0L
    var unreadDeviceCount = 0
    var unreadBroadcastCount = 0
    var pendingInvitationCount = 0
    val deviceMessagesSubject: BehaviorSubject<List<MessageContentMoshi>> = BehaviorSubject.create()
    val broadcastMessagesSubject: BehaviorSubject<List<MessageContentMoshi>> = BehaviorSubject.create()
    val invitationsSubject: BehaviorSubject<List<InvitationMoshi>> = BehaviorSubject.create()

    // Same rule as the view model: migrated accounts without a valid token use the EU cloud.
    private val networkService: CloudClient
        get() = if (UserRepository.primaryRepository.hasValidAccessToken || !UserRepository.primaryRepository.isMigrated) {
            CloudClient.instance
        } else {
            CloudClient.euInstance
        }

    fun fetchBroadcastMessages(index: Long, limit: Long, appName: String): Single<List<MessageContentMoshi>> =
        networkService.listMessages(index, limit, appName).map { page ->
            page.content.forEach { it.parseMessageContentType() }
            if (index == 0L) broadcastMessages.clear()
            // A page asked for twice (each scroll step at the list's end asks) is added once.
            broadcastMessages.addAll(page.content.filter { m -> broadcastMessages.none { it.msgId == m.msgId } })
            broadcastPageCount = if (page.isLast) 0L else index + 1
            unreadBroadcastCount = broadcastMessages.count { !it.read }
            broadcastMessagesSubject.onNext(ArrayList(broadcastMessages))
            ArrayList(broadcastMessages)
        }

    // MessageManager's deviceState is false while a device page is loading.
    fun fetchDeviceMessages(lang: String, index: Long, limit: Long): Single<List<MessageContentMoshi>> =
        networkService.listMessagesByLang(lang, index, limit).map { page ->
            page.content.forEach { it.parseMessageContentType() }
            if (index == 0L) deviceMessages.clear()
            // A page asked for twice (each scroll step at the list's end asks) is added once.
            deviceMessages.addAll(page.content.filter { m -> deviceMessages.none { it.msgId == m.msgId } })
            deviceMessagePageCount = if (page.isLast) 0L else index + 1
            unreadDeviceCount = deviceMessages.count { !it.read }
            deviceMessagesSubject.onNext(ArrayList(deviceMessages))
            ArrayList<MessageContentMoshi>(deviceMessages) as List<MessageContentMoshi>
        }
            .doOnSubscribe { MessageManager.getInstance().deviceState.onNext(false) }
            .doFinally { MessageManager.getInstance().deviceState.onNext(true) }

    fun fetchInvitations(status: InvitationStatus?): Single<List<InvitationMoshi>> =
        networkService.listInvitations(status).map { result ->
            invitations.clear()
            invitations.addAll(result.invitations)
            pendingInvitationCount = invitations.count { it.invitationStatus == InvitationStatus.INVITED }
            invitationsSubject.onNext(ArrayList(invitations))
            ArrayList(invitations)
        }

    companion object {
        private val shared by lazy { MessageRepository() }

        fun getInstance(): MessageRepository = shared
    }
}
