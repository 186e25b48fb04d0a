/*
 * Loads device-sharing invitations from the cloud and lets the user accept or reject one. Each
 * fetch sorts the list, copies it into the invitations field and pushes it to invitationsSubject
 * on the main thread. Accept and reject both start a new fetch when they succeed, so a successful
 * change is followed by a fresh list. Every subscription goes into one CompositeDisposable that
 * dispose cancels. Failures are only logged, except auth errors, which bring up a login-expired
 * warning.
 */
package app.invitation

import app.activity.ActivityStack
import app.activity.BaseActivity
import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import app.error.ErrorCode
import app.ui.DateUtils
import alexa.ErrorMapper
import com.dorrinia.android.common_models.moshi.InvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import retrofit2.HttpException
import timber.log.Timber

class InvitationViewModel: BaseViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * Fixed once, when the view model is built. With no valid access token but a migrated account,
     * every request goes to CloudClient.euInstance. A later login does not change this until a new
     * view model is created.
     */
    private val isLocalMode =
        !UserRepository.primaryRepository.hasValidAccessToken && UserRepository.primaryRepository
            .isMigrated
    /**
     * As a BehaviorSubject, it replays the last list to any new subscriber, so a screen that
     * subscribes after a fetch still gets the data.
     */
    val invitationsSubject = BehaviorSubject.create<ArrayList<InvitationMoshi>>()
    /**
     * Separate copy of the latest fetched list, read by position when a row is tapped. It stays
     * empty until the first fetch succeeds.
     */
    val invitations = ArrayList<InvitationMoshi>()
    /**
     * On success this refetches with no status argument, so a status filter used in an earlier
     * fetch is not kept.
     */
    fun acceptInvitation(deviceId: String, userId: String) {
            val subscription = networkService().acceptDeviceSharingInvitation(deviceId, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(AcceptFailureHandler, {
                    Timber.d("acceptInvitation success")
                    fetchInvitations()
                }
                )
            disposables.add(subscription)
    }

    fun rejectInvitation(deviceId: String, userId: String) {
        val subscription = networkService().rejectDeviceSharingInvitation(deviceId, userId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(RejectFailureHandler, {
                Timber.d("rejectDeviceSharingInvitation  success")
                fetchInvitations()
            }
            )
        disposables.add(subscription)
    }

    /**
     * The sort runs in map before observeOn, so it happens on the thread the request emits on, not
     * the main thread. Example: if one invitation's lastUpdated is later than another's, the later
     * one ends up at index 0, and a tap on row 0 resolves to it.
     */
    fun fetchInvitations(status: InvitationStatus? = null) {
        val subscription = networkService().listInvitations(status)
            .map { it.invitations.sortedWith(comparator) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(InvitationsFailureHandler, {
                // Each fetch builds a new list, so the subject and the field never share one list
                // object. A consumer that changes the emitted list does not alter invitations.
                val tempList = arrayListOf<InvitationMoshi>()
                it.forEach {
                    tempList.add(it)
                }
                // The field is replaced, so it matches what the subject shows and positions
                // from the list pick the right invitation.
                invitations.clear()
                invitations.addAll(tempList)
                invitationsSubject.onNext(tempList)
                Timber.d("getInvitationsOfUser success ==" + it.size)
            })
        disposables.add(subscription)
    }

    /**
     * After this, CompositeDisposable disposes anything added to it at once. An accept, reject or
     * fetch called later is therefore cancelled immediately, and its handlers never run.
     */
    override fun dispose() {
        disposables.dispose()
    }

    /**
     * Shows the login-expired warning only for an HttpException that ErrorMapper maps to
     * INVALID_USER_ID, INVALID_REFRESH_TOKEN or NO_LOGIN_INFO. The warning appears on whatever
     * activity ActivityStack reports as current; a null or cleared reference shows nothing, and
     * every other failure is only logged. The accept and reject handlers below apply the same
     * rule.
     */
    private object InvitationsFailureHandler :
        (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.d("getInvitationsOfUser failed ")

            if (throwable is HttpException) {
                val deviceError = ErrorMapper.instance.toDeviceError(throwable)
                if (deviceError?.error === ErrorCode.INVALID_USER_ID
                    || deviceError?.error === ErrorCode.INVALID_REFRESH_TOKEN
                    || deviceError?.error === ErrorCode.NO_LOGIN_INFO
                ) {
                    val currentActivity =
                        ActivityStack.instance.getCurrentActivityRef()
                    if (currentActivity != null) {
                        val activity: BaseActivity? = currentActivity.get()
                        activity?.showLoginExpiredWarning()
                    }
                }
            }
        }
    }

    private object AcceptFailureHandler :
        (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.d("acceptInvitation failed")

            if (throwable is HttpException) {
                val deviceError = ErrorMapper.instance.toDeviceError(throwable)
                if (deviceError?.error === ErrorCode.INVALID_USER_ID
                    || deviceError?.error === ErrorCode.INVALID_REFRESH_TOKEN
                    || deviceError?.error === ErrorCode.NO_LOGIN_INFO
                ) {
                    val currentActivity =
                        ActivityStack.instance.getCurrentActivityRef()
                    if (currentActivity != null) {
                        val activity: BaseActivity? = currentActivity.get()
                        activity?.showLoginExpiredWarning()
                    }
                }
            }
        }
    }

    private object RejectFailureHandler :
        (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.d("rejectDeviceSharingInvitation  failed")

            if (throwable is HttpException) {
                val deviceError = ErrorMapper.instance.toDeviceError(throwable)
                if (deviceError?.error === ErrorCode.INVALID_USER_ID
                    || deviceError?.error === ErrorCode.INVALID_REFRESH_TOKEN
                    || deviceError?.error === ErrorCode.NO_LOGIN_INFO
                ) {
                    val currentActivity =
                        ActivityStack.instance.getCurrentActivityRef()
                    if (currentActivity != null) {
                        val activity: BaseActivity? = currentActivity.get()
                        activity?.showLoginExpiredWarning()
                    }
                }
            }
        }
    }


    // Most recently updated invitations first
    private val comparator: Comparator<InvitationMoshi> =
        Comparator { o1, o2 ->
            val time1: String = o1.lastUpdated
            val time2: String = o2.lastUpdated

            // The two values are passed in swapped order, second then first, which reverses the
            // order compareInstants gives.
            DateUtils.compareInstants(time2, time1)
        }

    /**
     * Called on each request, but the result cannot change because isLocalMode is set only once.
     */
    private fun networkService(): CloudClient {
        return if (isLocalMode) CloudClient.euInstance else CloudClient.instance
    }
}
