package app.settings.account

import app.activity.BaseViewModel
import app.cloud.NetworkService
import app.device3.BrokerConnectionManager
import app.device3.DeviceManager
import app.devicemessage.MessageManager
import app.settings.SettingsRepository
import app.shortcut.ShortcutPublisher
import com.dorrinia.android.common_models.moshi.UserMoshi
import j5.b_2
import j5.n_2
import push.registration.MultiVendorPushRegistrar

class UserRepository : BaseViewModel() {

    /**
     * Evaluated once per instance; when true, requests and saved users go to the EU service and
     * secondary settings.
     */
    private val useStaging: Boolean =
        !SettingsRepository.getRepository().hasValidAccessToken() &&
                SettingsRepository.getRepository().isMigrated()

    /**
     * The lambda saves each returned user into the settings picked by getSettings before passing
     * it on.
     */
    fun updateUserInfo(userId: String, userMoshi: UserMoshi): n_2<UserMoshi> {
        return getService().updateUser(userId, userMoshi)
            .m { user ->
                getSettings().saveUser(user)
                user
            }
    }

    fun getUser(userId: String): n_2<UserMoshi> {
        return getService().getUser(userId)
            .m { user ->
                getSettings().saveUser(user)
                user
            }
    }

    // Results of both calls are discarded and errors swallowed, so the session is always cleared.
    fun loadInitialData(): b_2 {
        return n_2.B(
            NetworkService.instance.refreshOAuth(),
            NetworkService.getEUInstance().refreshOAuth()
        ) { _, _ -> 1 }
            .j { b_2.d() }
            .i()
            .e { clearSession() }
    }

    private fun getService(): NetworkService {
        return if (useStaging) NetworkService.getEUInstance() else NetworkService.instance
    }

    fun getSettings(): SettingsRepository {
        // Public so callers read the same settings store this repository writes to.
        return if (useStaging) SettingsRepository.getSecondaryRepository() else SettingsRepository.getRepository()
    }

    /**
     * Clears both primary and secondary settings, whichever one this instance uses.
     */
    private fun clearSession() {
        ShortcutPublisher.removeAllShortcuts()
        MultiVendorPushRegistrar.uploadDeviceInfo()
        MessageManager.getSharedInstance().reset()
        SettingsRepository.getRepository().clearSession()
        SettingsRepository.getSecondaryRepository().clearSession()
        DeviceManager.getInstance().disconnectAll()
        BrokerConnectionManager.disconnect()
    }
}
