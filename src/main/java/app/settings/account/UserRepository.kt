/*
 * Reads and updates the user through one of two cloud clients, caches each result in the matching
 * settings repository, and tears down the signed-in session. The client and repository pair is
 * chosen once per instance, so getService and getSettings always agree.
 */
package app.settings.account

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.device3.BrokerConnectionManager
import app.device3.DeviceManager
import app.devicemessage.MessageManager
import app.context.UserRepository as SettingsRepository
import app.shortcut.ShortcutPublisher
import com.dorrinia.android.common_models.moshi.UserMoshi
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import push.registration.MultiVendorPushRegistrar

class UserRepository : BaseViewModel() {

    /**
     * Evaluated once at construction. It is true only when the primary repository has no valid
     * access token but is migrated, and then it routes calls to euInstance and
     * secondaryRepository.
     */
    private val useStaging: Boolean =
        !SettingsRepository.primaryRepository.hasValidAccessToken &&
                SettingsRepository.primaryRepository.isMigrated

    /**
     * The returned user is saved before it is emitted; if saving throws, the Single fails instead.
     */
    fun updateUserInfo(userId: String, userMoshi: UserMoshi): Single<UserMoshi> {
        return getService().updateUser(userId, userMoshi)
            .map { user ->
                getSettings().saveUser(user)
                user
            }
    }

    fun getUser(userId: String): Single<UserMoshi> {
        return getService().getUser(userId)
            .map { user ->
                getSettings().saveUser(user)
                user
            }
    }

    // Results of both calls are discarded and errors swallowed, so the session is always cleared.
    fun loadInitialData(): Completable {
        // zip subscribes to both refreshes and requires a combiner; the constant 1 only fills that
        // slot.
        return Single.zip(
            CloudClient.instance.refreshOAuth(),
            CloudClient.euInstance.refreshOAuth(),
            BiFunction { _: Unit, _: Unit -> 1 })
            .flatMapCompletable { Completable.complete() }
            .onErrorComplete()
            .doFinally { clearSession() }
    }

    private fun getService(): CloudClient {
        return if (useStaging) CloudClient.euInstance else CloudClient.instance
    }

    fun getSettings(): SettingsRepository {
        return if (useStaging) SettingsRepository.secondaryRepository else SettingsRepository.primaryRepository
    }

    /**
     * Clears both repositories regardless of useStaging and disconnects every device and broker
     * connection. It runs from doFinally, so it also runs on disposal.
     */
    private fun clearSession() {
        ShortcutPublisher.removeAllShortcuts()
        MultiVendorPushRegistrar.uploadDeviceInfo()
        MessageManager.getSharedInstance().reset()
        SettingsRepository.primaryRepository.clearSession()
        SettingsRepository.secondaryRepository.clearSession()
        DeviceManager.getInstance().disconnectAll()
        BrokerConnectionManager.disconnectAll()
    }
}
