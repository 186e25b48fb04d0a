package invite

import app.activate.ActivateResult
import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import io.reactivex.Single
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class InvitePresenter : BaseViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * Fixed at construction; later token or migration changes do not switch the client for this
     * presenter.
     */
    private val useFallbackApi = with(UserRepository.primaryRepository) {
        !hasValidAccessToken() && isMigrated()
    }

    private val networkService
        get() = if (useFallbackApi) {
            CloudClient.euClient()
        } else {
            CloudClient.defaultClient()
        }

    /**
     * Returns the unbindDevice call unsubscribed; the caller owns scheduling and disposal.
     */
    fun queryInvitation(deviceId: String, userId: String): Single<ActivateResult> {
        return networkService.unbindDevice(
            deviceId,
            userId
        )
    }

    public override fun clearDisposables() {
        disposables.clear()
    }

    fun rejectInvitation(deviceId: String, userId: String) {
        val apiResponse = networkService.rejectDevice(
            deviceId,
            userId
        )
        // Handlers run on the main thread because the error handler can show a warning on the
        // current activity.
        val single = apiResponse.observeOn(AndroidSchedulers.mainThread())
        val disposable =
            single.subscribeBy(InviteErrorHandler, InviteSuccessHandler)
        // Kept so clearDisposables can drop a pending request.
        disposables.add(disposable)
    }
}
