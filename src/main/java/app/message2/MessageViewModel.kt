/*
 * Loads two paged message lists from a cloud service, broadcast messages and device messages, and
 * lets the user delete them or change their read state. Every change request is sent through the
 * network client and its result is observed on the main thread. When a change succeeds, the view
 * model reloads page 0 with a size of 20 for the list it touched. The reloaded list is stored in a
 * field and pushed through the matching BehaviorSubject to the UI. HTTP failures that map to a
 * login problem make the current activity warn that the login has expired, and every subscription
 * is collected in one CompositeDisposable.
 */
package app.message2

import alexa.ErrorMapper
import app.activity.ActivityStack
import app.activity.BaseActivity
import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import app.error.ErrorCode
import logging.Logger
import app.robot.BuildFlavor
import app.robot.LocaleManager
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.Single
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class MessageViewModel: BaseViewModel() {

    /**
     * A BehaviorSubject replays its latest list to each new subscriber, so a screen that
     * subscribes after a load still gets the last list. Only getBroadcastMessages feeds it, and it
     * never receives an error because failures are handled inside subscribe.
     */
    val broadcastSubject = BehaviorSubject.create<ArrayList<MessageContentMoshi>>()
    /**
     * Fed only by getDeviceMessages. It is never completed here, so observers stay attached until
     * they dispose themselves.
     */
    val deviceSubject = BehaviorSubject.create<ArrayList<MessageContentMoshi>>()
    /**
     * Set to the server's totalElements for the last broadcast page that loaded. It is written
     * inside map, which runs before the switch to the main thread.
     */
    private var broadcastTotal: Long = 0
    private var deviceTotal: Long = 0
    private val disposeBag = CompositeDisposable()
    /**
     * Computed once, when the view model is built. It is true only when the primary user has no
     * valid access token and is migrated, so a later login or logout does not change it for this
     * instance.
     */
    private val isLocalOnly: Boolean =
        !UserRepository.primaryRepository.hasValidAccessToken && UserRepository.primaryRepository.isMigrated

    /**
     * The getter runs on every access, but it reads the fixed isLocalOnly. Each request from one
     * instance therefore goes to the same client, euInstance when local-only and instance
     * otherwise.
     */
    private val networkService: CloudClient
        get() {
            return if (isLocalOnly) CloudClient.euInstance else CloudClient.instance
        }

    /**
     * Replaced as a whole, not appended to, on each successful load. After any delete or read
     * change it holds only the first page the reload returned.
     */
    var broadcastMessages: ArrayList<MessageContentMoshi> = ArrayList()
    var deviceMessages: ArrayList<MessageContentMoshi> = ArrayList()


    /**
     * clear() disposes every pending request but keeps the bag usable, so calls made after this
     * can still add new subscriptions.
     */
    override fun clearDisposables() {
        disposeBag?.clear()
    }



    /**
     * Returns the raw Single without subscribing, switching threads, refreshing or handling
     * errors. The caller owns all of that.
     */
    fun observeDeleteBroadcastMessage(msg: MessageDeleteMoshi): Single<okhttp3.ResponseBody> {
        return networkService.deleteBroadcastMessage(msg)
    }

    /**
     * Fire-and-forget delete. On success it reloads the first broadcast page so observers see the
     * list without the removed message.
     */
    fun deleteBroadcastMessage(msg: MessageDeleteMoshi){
        val subscription = networkService.deleteBroadcastMessage(msg)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                Logger.log("delete notification message success")

                // The build flavor name is sent as the appName filter for the broadcast list, the
                // same value that updateBroadcastReadFlag and markAllBroadcastRead use.
                val flavorName = BuildFlavor.instance.flavorName
                getBroadcastMessages(0, 20, flavorName)

            }, {
                Logger.log("delete notification message failed")

                // Only HTTP errors are examined. Other failures, such as a lost connection, are
                // just logged.
                if (it is retrofit2.HttpException) {
                    val error = ErrorMapper.instance.toDeviceError(it)

                    // toDeviceError may return null. A null result compares unequal to every code,
                    // so no warning is shown.
                    if (error?.error == ErrorCode.INVALID_USER_ID
                        || error?.error == ErrorCode.INVALID_REFRESH_TOKEN
                        || error?.error == ErrorCode.NO_LOGIN_INFO
                    ) {
                        // When there is no current activity reference, or its target is gone,
                        // activity is null and the warning is skipped.
                        val reference = ActivityStack.instance.getCurrentActivityRef()
                        val activity = reference?.get() as BaseActivity?
                        activity?.showLoginExpiredWarning()
                    }
                }
            })

        // Registering the subscription lets clearDisposables cancel the request along with the
        // reload it would start.
        disposeBag.add(subscription)
    }

    /**
     * Like observeDeleteBroadcastMessage, this leaves subscribing, threading and the list refresh
     * to the caller.
     */
    fun observeDeleteDeviceMessage(msg: MessageDeleteMoshi): Single<okhttp3.ResponseBody> {
        return networkService.deleteDeviceMessage(msg)
    }

    /**
     * On success it reloads device messages in the current app language, page 0, size 20.
     */
    fun deleteDeviceMessage(msg: MessageDeleteMoshi){

        val subscription = networkService.deleteDeviceMessage(msg)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.log("delete device message success")
                // The language is read again at reload time, so the reloaded list matches the
                // locale in effect when the response arrives.
                val lang = LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString()
                getDeviceMessages(lang, 0, 20)
            }, {
                Logger.log("delete device message failed")
                if (it is retrofit2.HttpException) {
                    val error = ErrorMapper.instance.toDeviceError(it)
                    if (error?.error == ErrorCode.INVALID_USER_ID
                        || error?.error == ErrorCode.INVALID_REFRESH_TOKEN
                        || error?.error == ErrorCode.NO_LOGIN_INFO
                    ) {
                        val reference = ActivityStack.instance.getCurrentActivityRef()
                        val activity = reference?.get() as BaseActivity?
                        activity?.showLoginExpiredWarning()
                    }
                }
            })

        disposeBag.add(subscription)
    }


    /**
     * Sets the read state of the one device message with this id, then reloads the first device
     * page so the new flag appears.
     */
    fun updateDeviceReadFlag(id: Long, read: Boolean){
        val subscription = networkService.updateDeviceMessageReadFlag(id, read)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                Logger.log("updateDeviceMessageReadFlag success")
                val lang = LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString()
                getDeviceMessages(lang, 0, 20)
            },{
                Logger.log("updateDeviceMessageReadFlag failed")
                if (it is retrofit2.HttpException) {
                    val error = ErrorMapper.instance.toDeviceError(it)
                    if (error?.error == ErrorCode.INVALID_USER_ID
                        || error?.error == ErrorCode.INVALID_REFRESH_TOKEN
                        || error?.error == ErrorCode.NO_LOGIN_INFO
                    ) {
                        val reference = ActivityStack.instance.getCurrentActivityRef()
                        val activity = reference?.get() as BaseActivity?
                        activity?.showLoginExpiredWarning()
                    }
                }
            })

        disposeBag.add(subscription)
    }

    /**
     * Marks every device message as read on the server, then reloads the first device page so the
     * UI shows the new state.
     */
    fun markAllDeviceRead(){
        val subscription = networkService.markAllDeviceMessagesRead()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.log("delete device message success")
                val lang = LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString()
                getDeviceMessages(lang, 0, 20)
            }, {
                Logger.log("delete device message failed")
                if (it is retrofit2.HttpException) {
                    val error = ErrorMapper.instance.toDeviceError(it)
                    if (error?.error == ErrorCode.INVALID_USER_ID
                        || error?.error == ErrorCode.INVALID_REFRESH_TOKEN
                        || error?.error == ErrorCode.NO_LOGIN_INFO
                    ) {
                        val reference = ActivityStack.instance.getCurrentActivityRef()
                        val activity = reference?.get() as BaseActivity?
                        activity?.showLoginExpiredWarning()
                    }
                }
            })

        disposeBag.add(subscription)
    }

    /**
     * Same flow as updateDeviceReadFlag, but it targets a broadcast message and reloads the
     * broadcast list filtered by flavor name.
     */
    fun updateBroadcastReadFlag(id: Long, read: Boolean) {
        val subscription = networkService.updateBroadcastMessageReadFlag(id, read)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.log("updateBroadcastMessageReadFlag success")

                val flavorName = BuildFlavor.instance.flavorName
                getBroadcastMessages(0, 20, flavorName)
            }, {
                Logger.log("updateBroadcastMessageReadFlag failed")
                if (it is retrofit2.HttpException) {
                    val error = ErrorMapper.instance.toDeviceError(it)
                    if (error?.error == ErrorCode.INVALID_USER_ID
                        || error?.error == ErrorCode.INVALID_REFRESH_TOKEN
                        || error?.error == ErrorCode.NO_LOGIN_INFO
                    ) {
                        val reference = ActivityStack.instance.getCurrentActivityRef()
                        val activity = reference?.get() as BaseActivity?
                        activity?.showLoginExpiredWarning()
                    }
                }
            })

        disposeBag.add(subscription)
    }

    /**
     * Marks every broadcast message as read, then reloads the first broadcast page.
     */
    fun markAllBroadcastRead(){
        val subscription = networkService.markAllBroadcastMessagesRead()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.log("delete notification message success")
                val flavorName = BuildFlavor.instance.flavorName
                getBroadcastMessages(0, 20, flavorName)
            }, {
                Logger.log("delete notification message failed")
                if (it is retrofit2.HttpException) {
                    val error = ErrorMapper.instance.toDeviceError(it)
                    if (error?.error == ErrorCode.INVALID_USER_ID
                        || error?.error == ErrorCode.INVALID_REFRESH_TOKEN
                        || error?.error == ErrorCode.NO_LOGIN_INFO
                    ) {
                        val reference = ActivityStack.instance.getCurrentActivityRef()
                        val activity = reference?.get() as BaseActivity?
                        activity?.showLoginExpiredWarning()
                    }
                }
            })

        disposeBag.add(subscription)
    }



    /**
     * page and size are passed straight to the server. For example, a reply with totalElements 57
     * and 20 items sets broadcastTotal to 57 and emits a list of those 20 items.
     */
    fun getBroadcastMessages(page: Long, size: Long, appName: String){

        val subscription = networkService.listMessages(page, size, appName)
            .map { pageMsg ->
                broadcastTotal = pageMsg.totalElements
                val messages = ArrayList<MessageContentMoshi>()
                for(a in pageMsg.content){
                    // Each item is parsed before it leaves map, so observers only receive messages
                    // whose content type has already been worked out.
                    a.parseMessageContentType()
                    messages.add(a)
                }
                messages
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.log("get broadcast message success==" + it.size)
                // The field is updated before onNext, so an observer that reads broadcastMessages
                // inside its callback sees the new list.
                broadcastMessages = it
                broadcastSubject.onNext(it)

            }, {
                Logger.log("get broadcast message failed")
                if (it is retrofit2.HttpException) {
                    val error = ErrorMapper.instance.toDeviceError(it)
                    if (error?.error == ErrorCode.INVALID_USER_ID
                        || error?.error == ErrorCode.INVALID_REFRESH_TOKEN
                        || error?.error == ErrorCode.NO_LOGIN_INFO
                    ) {
                        val reference = ActivityStack.instance.getCurrentActivityRef()
                        val activity = reference?.get() as BaseActivity?
                        activity?.showLoginExpiredWarning()
                    }
                }
            })


        disposeBag.add(subscription)

    }

    /**
     * The argument order differs from getBroadcastMessages, with the language first, then page and
     * size. Callers here always pass page 0 and size 20.
     */
    fun getDeviceMessages(lang: String, page: Long, size: Long){

        val subscription = networkService.listMessagesByLang(lang, page, size)
            .map { pageMsg ->
                deviceTotal = pageMsg.totalElements
                val messages = ArrayList<MessageContentMoshi>()
                for(a in pageMsg.content){
                    a.parseMessageContentType()
                    messages.add(a)
                }
                messages
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.log("get device message success ==" + it.size)
                // The field is stored before onNext, in the same order as the broadcast path.
                deviceMessages = it
                deviceSubject.onNext(it)
            }, {
                Logger.log("get device message failed")
                if (it is retrofit2.HttpException) {
                    val error = ErrorMapper.instance.toDeviceError(it)
                    if (error?.error == ErrorCode.INVALID_USER_ID
                        || error?.error == ErrorCode.INVALID_REFRESH_TOKEN
                        || error?.error == ErrorCode.NO_LOGIN_INFO
                    ) {
                        val reference = ActivityStack.instance.getCurrentActivityRef()
                        val activity = reference?.get() as BaseActivity?
                        activity?.showLoginExpiredWarning()
                    }
                }
            })


        // The subscription is tracked so clearDisposables stops a load still in flight.
        disposeBag.add(subscription)

    }

}
