package launch

import androidx.lifecycle.ViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Automatic sign-in at launch: the refresh token kept from the last login is exchanged for a new
 * token, then the current user is fetched and stored.
 */
class LaunchViewModel : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * Fails with a NullPointerException when no refresh token is stored, and with the cloud's
     * HttpException when the token or the user request is refused.
     */
    fun autoLogin(): Completable {
        val repository = UserRepository.primaryRepository
        return Single.defer { CloudClient.instance.loginWithToken(repository.refreshToken!!) }
            .flatMap { oauth ->
                oauth.refreshToken?.let { repository.saveRefreshToken(it) }
                CloudClient.instance.getCurrentUser()
            }
            .doOnSuccess { user -> repository.saveUser(user) }
            .doOnSubscribe { disposables.add(it) }
            .ignoreElement()
    }

    /**
     * Cancels a sign-in still running.
     */
    fun clear() {
        disposables.clear()
    }

    override fun onCleared() {
        clear()
        super.onCleared()
    }
}
