/*
 * Holds the device list and the message centre state for a screen, fed by the cloud clients and
 * the user repositories. loadDeviceData first emits the cached devices, then fetches every device
 * page through fetchDevices and fetchDevicePages. It drops expired trial devices, which
 * syncDeviceList unshares, gives unnamed devices a default name, publishes the result on
 * deviceListSubject and subscribes to each device controller's state for the view. fetchMessage
 * zips three message requests into buildMessageItems, which rebuilds the shared message lists and
 * unread counters and publishes them on the subjects; the read-flag, invitation and mark-all calls
 * refetch messages when they succeed. Request subscriptions go into requestBag, which onCleared
 * disposes, while state subscriptions go into deviceBag, which is cleared on each reload and on
 * release.
 */
package app.device

import ai.taldabex.android.vacuum.R
import alexa.AlexaApi
import alexa.ErrorMapper
import alexa.errorHandler
import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.context.UserRepository
import app.device3.BrokerConnectionManager
import app.device3.DeviceManager
import app.devicecontrol.ModeListener
import app.devices.DeviceRepository
import app.activity.ActivityStack
import app.error.InvalidDeviceInfoException
import logging.Logger
import app.message.MessageItem
import app.message.MessageViewType
import app.device3.DeviceType
import app.device3.DeviceRegistry
import app.error.ErrorCode
import environment.Environment
import app.device3.DeviceController
import app.ui.DateUtils
import com.dorrinia.android.common_models.moshi.DeviceInvitationMoshi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.InvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.HttpException
import timber.log.Timber

class DeviceListViewModel : BaseViewModel() {
    /**
     * Held weakly and set by the host; watchDeviceStatus forwards state updates to it only while
     * it is still reachable, and release sets it to null.
     */
    var viewRef: WeakReference<ModeListener>? = null
    /**
     * The three unread counters are reset and recounted by buildMessageItems on every message
     * fetch, and hasUnread reads their sum.
     */
    private var unreadNotificationCount = 0
    private var unreadDeviceCount = 0
    private var unreadInvitationCount = 0
    /**
     * Holds only the device state subscriptions from watchDeviceStatus; it is cleared, not
     * disposed, so it can be refilled after the next device load.
     */
    private val deviceBag = CompositeDisposable()
    /**
     * Holds the network request subscriptions; once onCleared disposes it, CompositeDisposable
     * disposes anything added later straight away.
     */
    private val requestBag = CompositeDisposable()
    /**
     * A BehaviorSubject, so a late subscriber still gets the last list. loadDeviceData emits to it
     * twice: first the cached devices, then the filtered network result.
     */
    val deviceListSubject: BehaviorSubject<List<DeviceMoshi>> = BehaviorSubject.create<List<DeviceMoshi>>()
    private var devices: ArrayList<DeviceMoshi> = ArrayList()
    private val useOverseasService: Boolean

    /**
     * Fixed once at construction with the same test that the networkService getter runs on every
     * access, so the two can differ if the token state changes later; it picks the repository that
     * getUser and updateUserInfo save into.
     */
    init {
        useOverseasService =
            !UserRepository.primaryRepository.hasValidAccessToken && UserRepository.primaryRepository.isMigrated
    }

    /**
     * These subjects receive the same list objects on each fetch (notificationMessages,
     * deviceMessages, invitations), which the next buildMessageItems call clears and refills in
     * place.
     */
    val notificationSubject = BehaviorSubject.create<ArrayList<MessageContentMoshi>>()
    val deviceMessageSubject = BehaviorSubject.create<ArrayList<MessageContentMoshi>>()
    val invitationSubject = BehaviorSubject.create<ArrayList<InvitationMoshi>>()
    val messageItemsSubject =
        BehaviorSubject.create<ArrayList<MessageItem>>()
    /**
     * Shared result of buildMessageItems: the first section holds up to three items, and the
     * notification and invitation sections each add a title plus up to three items.
     */
    val messageItems = ArrayList<MessageItem>()
    val deviceMessages: ArrayList<MessageContentMoshi> = ArrayList()
    val notificationMessages: ArrayList<MessageContentMoshi> = ArrayList()
    val invitations: ArrayList<InvitationMoshi> = ArrayList()
    /**
     * Emitted after each successful message fetch with the value of hasUnread.
     */
    val hasUnreadSubject = BehaviorSubject.create<Boolean>()

    // Newest invitations first.
    private val invitationComparator = Comparator<InvitationMoshi> { t1, t2 ->
        DateUtils.compareInstants(
            t2.created,
            t1.created
        )
    }

    /**
     * Evaluated on every access: the EU client when the primary repository has no valid access
     * token but is migrated, otherwise the default client. The message, invitation and user calls
     * all go through this getter.
     */
    private val networkService: CloudClient
        get() = if (!UserRepository.primaryRepository.hasValidAccessToken && UserRepository.primaryRepository.isMigrated) {
            CloudClient.euInstance
        } else CloudClient.instance

    /**
     * Rebuilds the state subscriptions for the current value of deviceListSubject; clearing the
     * bag first keeps repeated loads from stacking subscriptions on the same controller.
     */
    private fun watchDeviceStatus() {
        deviceBag.clear()
        val devices = deviceListSubject.value ?: return
        for (device in devices) {
            // Devices that DeviceManager has no reference or live controller for are skipped, so
            // they produce no state updates.
            val ref = DeviceManager.getInstance().getDeviceRef(device)
                ?: continue
            val controller = ref.get() as DeviceController? ?: continue
            val changes = controller.getDeviceState().deviceEventPublishSubject
            val subscription = changes.subscribeBy(
                onError = { it.printStackTrace() },
                onNext = { state -> viewRef?.get()?.onMapUpdated(state) }
            )
            deviceBag.add(subscription)
        }
    }

    /**
     * True only when the signed-in user id and the device owner id are both non-null and equal.
     */
    private fun isCurrentDevice(deviceMoshi: DeviceMoshi): Boolean {
        val current = UserRepository.primaryRepository.userId
        return current != null && deviceMoshi.ownerId != null && current == deviceMoshi.ownerId
    }

    // Handles expired trial devices of the signed-in account.
    private fun syncDeviceList(
        deviceList: List<DeviceMoshi>, bIsCurrent: Boolean,
        networkService: CloudClient, repo: UserRepository
    ) {
        val account = repo.account
        // Nothing happens without an account or with an empty list, so no unshare request is sent.
        if (account.isNullOrEmpty()) return
        if (deviceList.isEmpty())
            return
        val observable = Observable.fromIterable(deviceList)
        // Each device is unshared for the repository's user id, and devices that carry the Alexa
        // token property also start bindDeviceAlias; the responses are collected into one list for
        // ListUpdateHandler.
        val subscribe = observable.flatMap { device ->
            UpdateDeviceAndSync(networkService, repo, this)(device)
        }
            .toList()
            .subscribeBy(
                onError = errorHandler,
                onSuccess = ListUpdateHandler(bIsCurrent, this)
            )
        // fetchDevices passes false for bIsCurrent, so the handler does not reload the device list
        // after the unshares.
        requestBag.add(subscribe)
    }

    /**
     * Runs in two steps: it publishes the cached devices and syncs DeviceManager with them at
     * once, then replaces them with the network result once fetchDevices completes.
     */
    fun loadDeviceData() {
        val userRepository = UserRepository.primaryRepository
        val devices = userRepository.devices
        val cachedDevices = ArrayList<DeviceMoshi>()
        devices?.let { cachedDevices.addAll(it) }
        // Secondary-repository devices are added only when their id is not already cached. For
        // example, primary [A, B] and secondary [B, C] give [A, B, C], and the secondary copy of B
        // is dropped.
        if (UserRepository.secondaryRepository.hasValidAccessToken) {
            val overSeaDeviceList =
                UserRepository.secondaryRepository.devices
            val filterCase = ArrayList<DeviceMoshi>()
            overSeaDeviceList?.forEach {
                val elements = cachedDevices.find { dv -> dv.deviceId == it.deviceId }
                if (elements == null) {
                    filterCase.add(it)
                }
            }
            cachedDevices.addAll(filterCase)
        }
        deviceListSubject.onNext(cachedDevices)
        DeviceManager.getInstance().syncDevices(cachedDevices.toTypedArray())

        // Always starts with the default client and the primary repository; the EU fetch runs only
        // inside the flatMap, after the first fetch succeeds.
        fetchDevices(CloudClient.instance, UserRepository.primaryRepository)
            .flatMap<List<DeviceMoshi>> { leModels ->
                val repository = UserRepository.primaryRepository
                // Same test as the networkService getter. When it holds, the EU result is merged
                // in the same way as the cached lists: primary devices first, then overseas
                // devices whose id is not already present.
                if (!repository.hasValidAccessToken && repository.isMigrated) {
                    return@flatMap fetchDevices(
                        CloudClient.euInstance,
                        UserRepository.secondaryRepository
                    ).map { overseasModels ->
                        val mergedDevices = arrayListOf<DeviceMoshi>()
                        mergedDevices.addAll(leModels)
                        overseasModels.filterTo(mergedDevices) { device ->
                            leModels.none { it.deviceId == device.deviceId }
                        }
                        mergedDevices
                    }
                } else {
                    // Primary devices without a "preferred_end_point" property that the signed-in
                    // user owns get their endpoint set to the legacy environment.
                    val filterList = leModels.filter {
                        it.properties?.containsKey("preferred_end_point") != true
                    }
                    filterList.forEach {
                        if (null != it.ownerId && it.ownerId == UserRepository.primaryRepository.userId) {
                            DeviceRepository.getInstance().updateEndpoint(
                                it.deviceId,
                                Environment.LegacyEnvironment,
                                CloudClient.instance
                            )
                        }
                    }
                    // The unfiltered primary list is emitted; filterList only selects which
                    // devices get the endpoint update.
                    return@flatMap Single.just(leModels)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onSuccess = { list ->
                    val useActivateKey: List<DeviceMoshi>
                    useActivateKey =
                        if (BuildFlavor.instance.isSpecialModel) {
                            // With the special-model flavour, only devices that DeviceRegistry
                            // classifies as VACUUM by manufacturer and model are kept.
                            list.filter {
                                DeviceRegistry
                                    .instance
                                    .getCategory(
                                        it.manufacturerId,
                                        it.modelId
                                    ) == DeviceType.VACUUM
                            }
                        } else {
                            list
                        }
                    val trial = useActivateKey.filter { device ->
                        when (device.isTrial) {
                            // A device is kept unless it is a trial that is not known to be
                            // unexpired. isTrial false or null keeps it, and isTrial true keeps it
                            // only when isExpired is false, so isTrial true with isExpired null is
                            // dropped.
                            false -> true
                            true -> when (device.isExpired) {
                                false -> true
                                else -> false
                            }

                            else -> true
                        }
                    }
                    trial.forEach { ch ->
                        if (ch.deviceName.isNullOrEmpty() || ch.deviceName == null) {
                            // The default name is set on the local object first, so the published
                            // list already shows it before the server update finishes.
                            ch.deviceName = BaseApplication.getInstance().resources
                                .getString(R.string.activity_device_center_default_vacuum_name)
                            // Properties are nulled in the uploaded copy, so the update carries
                            // the new name without the device's properties. updateDevice fails
                            // with InvalidDeviceInfoException when DeviceManager has no controller
                            // for the device.
                            requestBag.add(
                                updateDevice(ch.copy(properties = null))
                                    .subscribeBy(onError = errorHandler, onSuccess = {})
                            )
                        }
                    }
                    DeviceManager.getInstance().syncDevices(trial.toTypedArray())
                    deviceListSubject.onNext(trial)
                    watchDeviceStatus()
                }
            )
            .let(requestBag::add)
    }

    /**
     * Loads all devices for one client and repository pair. Expired trials are handed to
     * syncDeviceList, unnamed devices get a default name, and the repository's stored device list
     * is replaced with the result.
     */
    private fun fetchDevices(
        networkService: CloudClient, repo: UserRepository
    ): Single<List<DeviceMoshi>> {
        // With no access token, the current activity shows the login-expired warning and the
        // stream fails before any request.
        val accessToken = repo.accessToken ?: run {
            ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
            return Single.error(NullPointerException())
        }
        // The first page is page 0 with 20 items. Its page count is passed on as nextPage when
        // more pages exist.
        return networkService.listDevices(accessToken, null, 0, 20)
            .flatMap { page ->
                if (page.isLast) {
                    // A single page is used as it is; otherwise the total page count is passed on.
                    // For example, totalPages 3 fetches pages 1 and 2 and appends them after page
                    // 0.
                    Single.just(page.content)
                } else {
                    fetchDevicePages(
                        page.totalPages.toInt(),
                        page.content,
                        networkService
                    )
                }
            }
            .map { list ->
                val tmp = if (BuildFlavor.instance.isSpecialModel) {
                    list.filterTo(ArrayList()) {
                        DeviceRegistry.instance.getCategory(
                            it.manufacturerId,
                            it.modelId
                        ) == DeviceType.VACUUM
                    }
                } else {
                    // Without the special-model flavour, the merged list is used as it is, and the
                    // trial removal below changes that list in place.
                    list as ArrayList<DeviceMoshi>
                }
                // Both flags must be true here; these devices are unshared as a side effect inside
                // the map and then removed from tmp by equality.
                val expiredTrials = tmp.filter { device -> device.isTrial == true && device.isExpired == true }
                syncDeviceList(expiredTrials, false, networkService, repo)
                tmp.removeAll { expiredTrials.contains(it) }
                // A second pass that also drops trials whose isExpired is null, which the removal
                // above keeps.
                val validDevices = tmp.filter { device ->
                    when (device.isTrial) {
                        false -> true
                        true -> when (device.isExpired) {
                            false -> true
                            else -> false
                        }

                        else -> true
                    }
                }
                validDevices.forEach { device ->
                    if (device.deviceName.isNullOrEmpty() || device.deviceName == null) {
                        device.deviceName =
                            BaseApplication.getInstance().getString(R.string.activity_device_center_default_vacuum_name)
                        requestBag.add(
                            updateDevice(device.copy(properties = null))
                                .subscribeBy(onError = errorHandler, onSuccess = {})
                        )
                    }
                }
                // The repository passed in receives the list, so an EU fetch updates the secondary
                // repository and a default fetch updates the primary one.
                repo.updateUserDevices(validDevices)
                validDevices
            }
    }

    /**
     * The two message requests share page and size; status is passed to the invitation request,
     * and a null status is passed as it is.
     */
    fun fetchMessage(
        lang: String,
        page: Long,
        size: Long,
        appName: String,
        status: InvitationStatus? = null
    ) {
        // Each of the three requests turns its error into an empty page or an empty invitation
        // list, so one failing request does not stop zip from building the items from the others.
        val broadcast = networkService.listMessagesByLang(lang, page, size)
            .onErrorReturnItem(PageMoshi(emptyList(), 0L, true, 0L, 0L, 0L, null, true, 0L))
            .observeOn(AndroidSchedulers.mainThread())
        val device = networkService.listMessages(page, size, appName)
            .onErrorReturnItem(PageMoshi(emptyList(), 0L, true, 0L, 0L, 0L, null, true, 0L))
            .observeOn(AndroidSchedulers.mainThread())
        val invitation = networkService.listInvitations(status)
            .onErrorReturnItem(DeviceInvitationMoshi(invitations = emptyList()))
            .observeOn(AndroidSchedulers.mainThread())
        // Zip waits for all three requests and passes them in this order: by-language messages,
        // app messages, invitations.
        val r = Single.zip(broadcast, device, invitation,
            Function3 { t1: PageMoshi<MessageContentMoshi>,
                        t2: PageMoshi<MessageContentMoshi>,
                        t3: DeviceInvitationMoshi ->
                this@DeviceListViewModel.buildMessageItems(
                    t1,
                    t2,
                    t3
                )
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = FetchMessageErrorHandler,
                onSuccess = { items ->
                    Logger.info("fetch message success")
                    hasUnreadSubject.onNext(hasUnread())
                    messageItemsSubject.onNext(items)
                }
            )

        requestBag.add(r)
    }

    /**
     * Rebuilds messageItems, the three message lists and the unread counters from the three
     * responses; t1 fills the first section, t2 the notification section and t3 the invitation
     * section.
     */
    private fun buildMessageItems(
        t1: PageMoshi<MessageContentMoshi>,
        t2: PageMoshi<MessageContentMoshi>,
        t3: DeviceInvitationMoshi
    ): ArrayList<MessageItem> {

        // notificationMessages and invitations are cleared just before their own sections are
        // built below.
        messageItems.clear()
        unreadDeviceCount = 0
        unreadNotificationCount = 0
        unreadInvitationCount = 0
        deviceMessages.clear()

        val deviceTitle = listOf(
            MessageItem(
                type = MessageViewType.EMPTY
            )
        )
        // An empty t1 gives a single EMPTY item; otherwise each message is parsed, counted when
        // unread and added to deviceMessages as a DEVICE_CONTENT item.
        val deviceContent =
            if (t1.content.isEmpty()) deviceTitle else t1.content
                .mapIndexed { _, messageInfo ->
                    messageInfo.parseMessageContentType()
                    if (!messageInfo.read)
                        unreadDeviceCount++
                    deviceMessages.add(messageInfo)
                    return@mapIndexed MessageItem(
                        type = MessageViewType.DEVICE_CONTENT,
                        deviceContent = messageInfo
                    )
                }
        deviceMessageSubject.onNext(deviceMessages)
        // This section has no title item, so at most three items are shown; for example, five
        // messages show the first three. Unread messages are counted over the whole page,
        // including those not shown.
        if (deviceContent.size > 3) {
            messageItems.addAll(deviceContent.subList(0, 3))
        } else {
            messageItems.addAll(deviceContent)
        }


        val content = ArrayList<MessageItem>()

        notificationMessages.clear()
        content.add(
            MessageItem(
                type = MessageViewType.NOTIFICATION_MESSAGE_TITLE
            )
        )
        // The title is always added first; an empty t2 adds one EMPTY item after it.
        if (t2.content.isEmpty()) {
            content.add(
                MessageItem(
                    type = MessageViewType.EMPTY
                )
            )
        } else t2.content
            .forEach { messageInfo ->
                if (!messageInfo.read)
                    unreadNotificationCount++
                messageInfo.parseMessageContentType()
                notificationMessages.add(messageInfo)
                content.add(
                    MessageItem(
                        type = MessageViewType.NOTIFICATION_CONTENT,
                        notificationContent = messageInfo
                    )
                )
            }
        // For example, five notifications make six items, and the first four (the title plus three
        // messages) are shown.
        notificationSubject.onNext(notificationMessages)
        // The title item counts towards the visible items.
        if (content.size > 3) {
            messageItems.addAll(content.subList(0, 4))
        } else {
            messageItems.addAll(content)
        }

        val listResult = ArrayList<MessageItem>()

        invitations.clear()
        listResult.add(
            MessageItem(
                type = MessageViewType.INVITATION_MESSAGE_TITLE
            )
        )
        // Invitations are sorted with invitationComparator before they are added, so both the
        // shown items and the invitations list follow that order.
        if (t3.invitations.isEmpty()) {
            listResult.add(
                MessageItem(
                    type = MessageViewType.EMPTY
                )
            )
        } else t3.invitations
            .sortedWith(invitationComparator)
            .forEach { invitationMessage ->
                if (invitationMessage.invitationStatus == InvitationStatus.INVITED) {
                    // Only INVITED invitations count as unread, whatever their other fields.
                    unreadInvitationCount++
                }
                invitations.add(invitationMessage)
                listResult.add(
                    MessageItem(
                        type = MessageViewType.INVITATION_CONTENT,
                        invitation = invitationMessage
                    )
                )
            }
        invitationSubject.onNext(invitations)
        // For example, four invitations make five items, and the title with the first three sorted
        // invitations is shown.
        if (listResult.size > 3) {
            messageItems.addAll(listResult.subList(0, 4))
        } else {
            messageItems.addAll(listResult)
        }

        // The same shared list object is returned on every call; fetchMessage emits it on
        // messageItemsSubject.
        return messageItems
    }

    /**
     * Invitations in INVITED status count as unread along with unread messages.
     */
    private fun hasUnread(): Boolean {
        return (unreadNotificationCount + unreadDeviceCount + unreadInvitationCount) != 0
    }

    /**
     * The request goes through networkService, while the user is saved into the repository chosen
     * by useOverseasService.
     */
    fun getUser(userId: String): Single<UserMoshi> {
        return networkService.getUser(userId)
            .map {
                it.also { user ->
                    getDeviceRepositoryUser().saveUser(user)
                }
            }
    }

    fun updateUserInfo(userId: String, userMoshi: UserMoshi): Single<UserMoshi> {
        return networkService.updateUser(userId, userMoshi)
            .map {
                it.also { user ->
                    getDeviceRepositoryUser().saveUser(user)
                }
            }
    }

    /**
     * Sends a copy without the created and lastUpdated fields through the controller's own network
     * service, then runs three steps in order: RemoveDeviceAndRefresh, ReloadDeviceAfterResult and
     * UnbindDeviceFlow. The Completable each step passes on is a value that is never subscribed.
     */
    fun updateDevice(model: DeviceMoshi): Single<Completable> {
        // The controller must be registered with DeviceManager for this device; otherwise the
        // Single fails with InvalidDeviceInfoException and no request is sent.
        val ref = DeviceManager.getInstance().getDeviceRef(model)
        val controller = ref?.get() as DeviceController?
        return if (null == controller) Single.error(InvalidDeviceInfoException()) else {
            controller.getNetworkService()
                .updateDevice(model.deviceId, model.copy(created = null, lastUpdated = null))
                .map { RemoveDeviceAndRefresh(model, this)(it) }
                .flatMap { ReloadDeviceAfterResult(this, controller, model)(it) }
                .flatMap { UnbindDeviceFlow(controller, model)(it) }
        }
    }

    /**
     * Clears the device repository and both sessions, then disconnects all devices and broker
     * connections.
     */
    private fun onConnectionReady() {
        DeviceRepository.getInstance().clear()
        UserRepository.primaryRepository.clearSession()
        UserRepository.secondaryRepository.clearSession()
        DeviceManager.getInstance().disconnectAll()
        BrokerConnectionManager.disconnectAll()
    }

    /**
     * Refreshes OAuth on both clients in parallel and swallows any error. doFinally then calls
     * onConnectionReady whether the refresh completes, fails or is disposed, so sessions are
     * cleared in every case.
     */
    fun observeConnectionReady(): Completable {
        return Single.zip(
            CloudClient.instance.refreshOAuth(),
            CloudClient.euInstance.refreshOAuth(),
            BiFunction { _: Any, _: Any -> 0 }
        )
            .flatMapCompletable { Completable.complete() }
            .onErrorComplete()
            .doFinally { this.onConnectionReady() }
    }

    /**
     * On success, messages are refetched from page 0 with 20 items, the current locale and the
     * flavour name; the read-flag, invitation and mark-all methods below all follow the same
     * pattern.
     */
    fun updateDeviceReadFlag(messageId: Long, read: Boolean) {
        networkService.updateDeviceMessageReadFlag(messageId, read)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onSuccess = {
                    Logger.info("updateDeviceMessageReadFlag success")
                    fetchMessage(
                        LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString(),
                        0L,
                        20L,
                        BuildFlavor.instance.flavorName
                    )
                }
            )
            .let(requestBag::add)
    }

    /**
     * Failures go to AcceptInvitationErrorHandler, which warns about an expired login only for the
     * three session error codes.
     */
    fun acceptInvitation(deviceId: String, userId: String) {
        networkService.acceptDeviceSharingInvitation(
            deviceId,
            userId
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = AcceptInvitationErrorHandler,
                onSuccess = {
                    Logger.info("accept invitation success")
                    fetchMessage(
                        LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString(),
                        0L,
                        20L,
                        BuildFlavor.instance.flavorName
                    )
                }
            )
            .let(requestBag::add)
    }

    fun rejectInvitation(deviceId: String, userId: String) {
        networkService.rejectDeviceSharingInvitation(
            deviceId,
            userId
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onSuccess = {
                    Logger.info("rejectDeviceSharingInvitation  success")
                    fetchMessage(
                        LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString(),
                        0L,
                        20L,
                        BuildFlavor.instance.flavorName
                    )
                }
            )
            .let(requestBag::add)
    }

    fun markAllBroadcastRead() {
        networkService.markAllBroadcastMessagesRead()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onSuccess = {
                    Logger.info("markAllBroadcastMessagesReadsuccess")
                    fetchMessage(
                        LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString(),
                        0L,
                        20L,
                        BuildFlavor.instance.flavorName
                    )
                }
            )
            .let(requestBag::add)
    }

    fun markAllDeviceMessagesRead() {
        networkService.markAllDeviceMessagesRead()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onSuccess = {
                    Logger.info("markAllDeviceMessagesRead success")
                    fetchMessage(
                        LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString(),
                        0L,
                        20L,
                        BuildFlavor.instance.flavorName
                    )
                }
            )
            .let(requestBag::add)
    }

    /**
     * Failures go to BroadcastReadFlagErrorHandler; the other read and mark calls only print the
     * stack trace.
     */
    fun updateBroadcastRead(messageId: Long, value: Boolean) {
        networkService.updateBroadcastMessageReadFlag(messageId, value)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = BroadcastReadFlagErrorHandler,
                onSuccess = {
                    Logger.info("updateBroadcastMessageReadFlag success")
                    fetchMessage(
                        LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString(),
                        0L,
                        20L,
                        BuildFlavor.instance.flavorName
                    )
                }
            )
            .let(requestBag::add)
    }

    /**
     * Returns the request without subscribing; the caller must subscribe, and no refetch follows.
     */
    fun deleteBroadcastMessages(msg: MessageDeleteMoshi) = networkService.deleteBroadcastMessage(msg)

    fun deleteDeviceMessages(msg: MessageDeleteMoshi) = networkService.deleteDeviceMessage(msg)

    /**
     * Runs on the io scheduler: it refreshes the Alexa access token from the device property,
     * sends a delete report for the device and, when the signed-in user owns the device, removes
     * the token property on the server.
     */
    private fun bindDeviceAlias(viewModel: DeviceListViewModel, device: DeviceMoshi) {
        val subscribe = Single.just(
            device.properties?.get(
                "alexa_refreash_token"
            )
        ).observeOn(Schedulers.io())
            .map { token -> ParseStringToModel(token!!) }
            .map { AlexaApi.sendDeleteReport(device.deviceId) }
            .subscribeBy(
                onError = errorHandler,
                onSuccess = {
                    if (isCurrentDevice(device))
                        saveAlexaToken(viewModel, device.deviceId)
                }
            )

        // The subscription is added to the bag of the viewModel passed in, which is this same
        // instance when UpdateDeviceAndSync calls it.
        viewModel.requestBag.add(subscribe)
    }

    /**
     * Always uses the default client, whichever client fetched the device.
     */
    private fun saveAlexaToken(viewModel: DeviceListViewModel, deviceId: String) {
        val subscribe = CloudClient.instance
            .deleteDeviceProperty(deviceId, "alexa_refreash_token")
            .subscribeBy(onError = errorHandler, onSuccess = {})
        viewModel.requestBag.add(subscribe)
    }

    /**
     * Reads the token and the device id from the controller's device, but the name for the report
     * comes from the device parameter.
     */
    private fun checkAlexaLinkStatus(
        controller: DeviceController, device: DeviceMoshi
    ): Completable {
        val token = controller.getDevice().properties
            ?.get("alexa_refreash_token")
        val deviceId = controller.getDevice().deviceId
        // A missing or empty token, or an empty device id, completes at once with no request.
        return if (token.isNullOrEmpty() || deviceId.isEmpty()) {
            Completable.complete()
        } else {
            // The token refresh and the add-or-update report run in sequence on the io scheduler;
            // ignoreElement drops the report result.
            Single.just(token)
                .observeOn(Schedulers.io())
                .map { AlexaApi.refreshAccessToken(it) }
                .map {
                    AlexaApi.sendAddOrUpdateReport(
                        deviceId,
                        device.deviceName!!
                    )
                }
                .ignoreElement()
        }
    }

    /**
     * Uses the value fixed at construction, not the current token state.
     */
    fun getDeviceRepositoryUser(): UserRepository {
        return if (useOverseasService) {
            UserRepository.secondaryRepository
        } else UserRepository.primaryRepository

    }

    /**
     * Disposes the request bag so pending requests stop, and clears the state subscriptions.
     */
    override fun onCleared() {
        requestBag.dispose()
        requestBag.clear()
        deviceBag.clear()
    }

    /**
     * Stops the state subscriptions without touching the pending requests; the next loadDeviceData
     * call resubscribes them.
     */
    fun clearDeviceBag() {
        deviceBag.clear()
    }

    /**
     * Called by the host on destroy: drops the view reference and the state watchers.
     */
    override fun release() {
        viewRef = null
        deviceBag.clear()
    }

    // Loads pages 1 until nextPage and appends them to the first page.
    private fun fetchDevicePages(
        nextPage: Int,
        firstPage: List<DeviceMoshi>,
        networkService: CloudClient
    ): Single<List<DeviceMoshi>> {
        // Observable.range takes a start and a count, so totalPages 3 emits pages 1 and 2. flatMap
        // runs the page requests together, so reduce joins their lists in the order the responses
        // arrive.
        return Observable.range(1, nextPage - 1)
            .flatMap { page -> FetchDevicePage(networkService)(page) }
            .reduce { t1, t2 -> concatDeviceLists(t1, t2) }
            .flatMapSingle { pages -> AppendDeviceList(firstPage)(pages) }
    }

    /**
     * Returns a new list with t1 first, leaving both inputs unchanged.
     */
    private fun concatDeviceLists(
        t1: List<DeviceMoshi>,
        t2: List<DeviceMoshi>
    ): List<DeviceMoshi> {
        return ArrayList<DeviceMoshi>().apply {
            addAll(t1)
            addAll(t2)
        }
    }

    
    /**
     * Only HttpException failures are mapped; any other throwable is only logged.
     */
    private object AcceptInvitationErrorHandler : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.d("accept invitation failed")
            if (throwable is HttpException) {
                val error = ErrorMapper.toDeviceError(throwable)
                // Session errors: ask the foreground activity to warn that the login has expired
                if (error?.error == ErrorCode.INVALID_USER_ID ||
                    error?.error == ErrorCode.INVALID_REFRESH_TOKEN ||
                    error?.error == ErrorCode.NO_LOGIN_INFO
                ) {
                    ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
                }
            }
        }
    }

    /**
     * Ignores the device it is given.
     */
    private object NoOpDeviceConsumer : (DeviceMoshi) -> Unit {
        override fun invoke(device: DeviceMoshi) {
        }
    }

    /**
     * Unshares one expired trial device for the repository's user id and starts the Alexa cleanup
     * first when the device carries the token property.
     */
    private class UpdateDeviceAndSync(
        private val cloudClient: CloudClient,
        private val userRepository: UserRepository,
        private val viewModel: DeviceListViewModel
    ) : (DeviceMoshi) -> ObservableSource<out ResponseBody> {
        override fun invoke(device: DeviceMoshi): ObservableSource<out ResponseBody> {
            if (device.properties?.get("alexa_refreash_token") != null) {
                viewModel.bindDeviceAlias(viewModel, device)
            }
            // The Single is turned into an Observable so it can be merged by the flatMap in
            // syncDeviceList.
            return cloudClient.unshareDevice(
                device.deviceId,
                userRepository.userId!!
            ).toObservable()
        }
    }

    /**
     * Reloads the device list after the unshares only when refresh is true; the responses
     * themselves are ignored.
     */
    private class ListUpdateHandler(
        private val refresh: Boolean,
        private val viewModel: DeviceListViewModel
    ) : (List<ResponseBody>) -> Unit {
        override fun invoke(unshareResults: List<ResponseBody>) {
            if (refresh) {
                viewModel.loadDeviceData()
            }
        }
    }

    /**
     * True when the list holds a device with the same id, regardless of the other fields.
     */
    private class DeviceExistsPredicate(
        private val devices: List<DeviceMoshi>
    ) : (DeviceMoshi) -> Boolean {
        override fun invoke(device: DeviceMoshi): Boolean {
            return devices.any { it.deviceId == device.deviceId }
        }
    }

    /**
     * Ignores the Completable it is given without subscribing to it.
     */
    private object NoOpResultConsumer : (Completable) -> Unit {
        override fun invoke(result: Completable) {
        }
    }

    /**
     * Same session check as AcceptInvitationErrorHandler, used for broadcast read-flag failures.
     */
    private object BroadcastReadFlagErrorHandler : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.d("updateBroadcastMessageReadFlag failed")
            if (throwable is HttpException) {
                val error = ErrorMapper.toDeviceError(throwable)
                // Session errors: ask the foreground activity to warn that the login has expired
                if (error?.error == ErrorCode.INVALID_USER_ID ||
                    error?.error == ErrorCode.INVALID_REFRESH_TOKEN ||
                    error?.error == ErrorCode.NO_LOGIN_INFO
                ) {
                    ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
                }
            }
        }
    }

    /**
     * Used for fetchMessage; each request there already turns its own error into an empty result.
     */
    private object FetchMessageErrorHandler : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.d("fetch message failed")
            if (throwable is HttpException) {
                val error = ErrorMapper.toDeviceError(throwable)
                // Session errors: ask the foreground activity to warn that the login has expired
                if (error?.error == ErrorCode.INVALID_USER_ID ||
                    error?.error == ErrorCode.INVALID_REFRESH_TOKEN ||
                    error?.error == ErrorCode.NO_LOGIN_INFO
                ) {
                    ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
                }
            }
        }
    }

    /**
     * Called with the updated device returned by the server but uses the device from the
     * constructor: it pauses that device's current task and reloads the device list.
     */
    private class RemoveDeviceAndRefresh(
        private val device: DeviceMoshi,
        private val viewModel: DeviceListViewModel
    ) : (DeviceMoshi) -> Completable {
        override fun invoke(removedDevice: DeviceMoshi): Completable {
            val controller = DeviceManager.getInstance().getDeviceRef(device)?.get()
            controller?.pauseCurrentTask()
            viewModel.loadDeviceData()
            return Completable.complete()
        }
    }

    /**
     * Runs the Alexa report for the device, ignores its failure and always passes on a completed
     * Completable.
     */
    private class ReloadDeviceAfterResult(
        private val viewModel: DeviceListViewModel,
        private val controller: DeviceController,
        private val device: DeviceMoshi
    ) : (Completable) -> SingleSource<out Completable> {
        override fun invoke(result: Completable): SingleSource<out Completable> {
            return viewModel.checkAlexaLinkStatus(controller, device)
                .onErrorComplete()
                .toSingleDefault(Completable.complete())
        }
    }

    /**
     * Requests one page of 20 devices for the given page number, the same size as the first page
     * in fetchDevices.
     */
    private class FetchDevicePage(
        private val cloudClient: CloudClient
    ) : (Int) -> ObservableSource<out List<DeviceMoshi>> {
        override fun invoke(page: Int): ObservableSource<out List<DeviceMoshi>> {
            // The repository is chosen by identity: only the EU instance uses the secondary
            // repository's token.
            val repo = if (cloudClient === CloudClient.euInstance) UserRepository.secondaryRepository
            else UserRepository.primaryRepository
            val accessToken = repo.accessToken!!
            return cloudClient
                .listDevices(accessToken, null, page, 20)
                .flatMap { PageToDeviceListMapper(it) }
                .toObservable()
        }
    }

    /**
     * Passes the page content on unchanged.
     */
    private object PageToDeviceListMapper : (PageMoshi<DeviceMoshi>) -> SingleSource<out List<DeviceMoshi>> {
        override fun invoke(pageMoshi: PageMoshi<DeviceMoshi>): SingleSource<out List<DeviceMoshi>> {
            return Single.just(pageMoshi.content)
        }
    }

    /**
     * Finishes without a request when the controller is in the Frankfurt region or the primary
     * repository has a valid token.
     */
    private class UnbindDeviceFlow(
        private val controller: DeviceController,
        private val device: DeviceMoshi
    ) : (Completable) -> SingleSource<out Completable> {
        override fun invoke(result: Completable): SingleSource<out Completable> {
            if (controller.isFrankfurtRegion() || UserRepository.primaryRepository.hasValidAccessToken) {
                return Single.just(Completable.complete())
            } else {
                // Upload a copy of the device with two of its fields cleared; failures are ignored
                return CloudClient.instance
                    .updateDevice(device.deviceId, device.copy(ownerId = null, ownerNickname = null))
                    .map { ReturnUnitMapper(it) }
                    .onErrorResumeNext { t: Throwable -> ErrorToSuccessMapper(t) }
            }
        }
    }

    /**
     * Turns the returned device into a completed Completable.
     */
    private object ReturnUnitMapper : (DeviceMoshi) -> Completable {
        override fun invoke(device: DeviceMoshi): Completable {
            return Completable.complete()
        }
    }

    /**
     * Turns any failure of the owner-clearing update into success, so updateDevice still succeeds.
     */
    private object ErrorToSuccessMapper : (Throwable) -> SingleSource<out Completable> {
        override fun invoke(throwable: Throwable): SingleSource<out Completable> {
            return Single.just(Completable.complete())
        }
    }

    /**
     * Puts the first page's devices before the devices from the later pages.
     */
    private class AppendDeviceList(
        private val devices: List<DeviceMoshi>
    ) : (List<DeviceMoshi>) -> SingleSource<out List<DeviceMoshi>> {
        override fun invoke(pageDevices: List<DeviceMoshi>): SingleSource<out List<DeviceMoshi>> {
            val combined = ArrayList<DeviceMoshi>()
            combined.addAll(devices)
            combined.addAll(pageDevices)
            return Single.just(combined)
        }
    }

    /**
     * The response is passed on, but the next step in bindDeviceAlias does not read it.
     */
    private object ParseStringToModel : (String) -> Response {
        override fun invoke(token: String): Response {
            return AlexaApi.refreshAccessToken(token)
        }
    }

    /**
     * Same test as DeviceExistsPredicate, a match by device id only, but public.
     */
    class DeviceIdMatchPredicate(
        private val devices: List<DeviceMoshi>
    ) : (DeviceMoshi) -> Boolean {
        override fun invoke(device: DeviceMoshi): Boolean {
            return devices.any { it.deviceId == device.deviceId }
        }
    }
}
