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
import app.callback.f

class InvitationViewModel: BaseViewModel() {
    private val disposables = m5.a_2()
    /**
     * Read once at construction: with no valid access token on a migrated account, every call goes
     * to the EU client.
     */
    private val isLocalMode =
        !UserRepository.getInstance().hasValidAccessToken() && UserRepository.getInstance()
            .isMigrated()
    /**
     * Each successful fetch emits only that fetch's sorted items.
     */
    val invitationsSubject = i6.a_2.U<ArrayList<InvitationMoshi>>()
    val invitations = ArrayList<InvitationMoshi>()
    fun acceptInvitation(deviceId: String, userId: String) {
            val subscription = networkService().acceptDeviceSharingInvitation(deviceId, userId)
                .n(l5.a_2.a())
                .f(AcceptFailureHandler, {
                    h9.a_2.a("acceptInvitation success")
                    fetchInvitations()
                }
                )
            disposables.c(subscription)
    }

    fun rejectInvitation(deviceId: String, userId: String) {
        val subscription = networkService().rejectDeviceSharingInvitation(deviceId, userId)
            .n(l5.a_2.a())
            .f(RejectFailureHandler, {
                h9.a_2.a("rejectDeviceSharingInvitation  success")
                fetchInvitations()
            }
            )
        disposables.c(subscription)
    }

    /**
     * The result is sorted newest first before it is handed on; a null status is passed to
     * listInvitations as is.
     */
    fun fetchInvitations(status: InvitationStatus? = null) {
        val subscription = networkService().listInvitations(status)
            .m { it.invitations.sortedWith(comparator) }
            .n(l5.a_2.a())
            .f(InvitationsFailureHandler, {
                val tempList = arrayListOf<InvitationMoshi>()
                it.forEach {
                    tempList.add(it)
                }
                // The field is appended to rather than replaced; the subject gets only this
                // fetch's items.
                invitations.addAll(tempList)
                invitationsSubject.e(tempList)
                h9.a_2.a("getInvitationsOfUser success ==" + it.size)
            })
        disposables.c(subscription)
    }

    override fun dispose() {
        disposables.d()
    }

    /**
     * Only the three login-related codes prompt the user; every other failure is just logged.
     */
    private object InvitationsFailureHandler :
        (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            h9.a_2.a("getInvitationsOfUser failed ")

            if (throwable is d9.j_2) {
                val deviceError = ErrorMapper.instance.toDeviceError(throwable)
                if (deviceError?.error === ErrorCode.INVALID_USER_ID
                    || deviceError?.error === ErrorCode.INVALID_REFRESH_TOKEN
                    || deviceError?.error === ErrorCode.NO_LOGIN_INFO
                ) {
                    val currentActivity =
                        ActivityStack.getInstance().currentActivityRef
                    // No warning when there is no current activity or its reference is already
                    // empty.
                    if (currentActivity != null) {
                        val activity: BaseActivity? = currentActivity.get()
                        activity?.showLoginExpiredWarning()
                    }
                }
            }
        }
    }

    /**
     * Same login check as for list failures, with its own log line.
     */
    private object AcceptFailureHandler :
        (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            h9.a_2.a("acceptInvitation failed")

            if (throwable is d9.j_2) {
                val deviceError = ErrorMapper.instance.toDeviceError(throwable)
                if (deviceError?.error === ErrorCode.INVALID_USER_ID
                    || deviceError?.error === ErrorCode.INVALID_REFRESH_TOKEN
                    || deviceError?.error === ErrorCode.NO_LOGIN_INFO
                ) {
                    val currentActivity =
                        ActivityStack.getInstance().currentActivityRef
                    if (currentActivity != null) {
                        val activity: BaseActivity? = currentActivity.get()
                        activity?.showLoginExpiredWarning()
                    }
                }
            }
        }
    }

    /**
     * Same login check as for list failures, with its own log line.
     */
    private object RejectFailureHandler :
        (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            h9.a_2.a("rejectDeviceSharingInvitation  failed")

            if (throwable is d9.j_2) {
                val deviceError = ErrorMapper.instance.toDeviceError(throwable)
                if (deviceError?.error === ErrorCode.INVALID_USER_ID
                    || deviceError?.error === ErrorCode.INVALID_REFRESH_TOKEN
                    || deviceError?.error === ErrorCode.NO_LOGIN_INFO
                ) {
                    val currentActivity =
                        ActivityStack.getInstance().currentActivityRef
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

            // Arguments are swapped so the later instant sorts ahead of the earlier one.
            DateUtils.compareInstants(time2, time1)
        }

    /**
     * Chooses the client on every call from the flag fixed at construction.
     */
    private fun networkService(): CloudClient {
        return if (isLocalMode) CloudClient.euInstance() else CloudClient.instance()
    }
}
