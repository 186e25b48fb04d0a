/*
 * Sends accept and reject requests for a shared device's invitation to one of two cloud clients.
 * The reject call is observed on the main thread and routed to the shared success and error
 * handlers. Its subscription is held until clearDisposables.
 */
package invite

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import io.reactivex.Single
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import io.reactivex.rxkotlin.subscribeBy

class InvitePresenter : BaseViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * Evaluated once when the presenter is built, so later token or migration changes do not
     * switch clients; true picks the EU client.
     */
    private val useFallbackApi = with(UserRepository.primaryRepository) {
        !hasValidAccessToken && isMigrated
    }

    private val networkService
        get() = if (useFallbackApi) {
            CloudClient.euInstance
        } else {
            CloudClient.instance
        }

    /**
     * Returns the accept call unsubscribed; the caller owns scheduling and disposal.
     */
    fun queryInvitation(deviceId: String, userId: String): Single<ResponseBody> {
        return networkService.acceptDeviceSharingInvitation(
            deviceId,
            userId
        )
    }

    public override fun clearDisposables() {
        disposables.clear()
    }

    fun rejectInvitation(deviceId: String, userId: String) {
        val apiResponse = networkService.rejectDeviceSharingInvitation(
            deviceId,
            userId
        )
        val single = apiResponse.observeOn(AndroidSchedulers.mainThread())
        val disposable =
            single.subscribeBy(InviteErrorHandler, InviteSuccessHandler)
        disposables.add(disposable)
    }
}
