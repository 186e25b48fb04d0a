package user

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import com.dorrinia.android.common_models.moshi.UserMoshi
import j5.n_2

class UserInfoRepository : BaseViewModel() {

    /**
     * Computed once when the repository is built: the remote variant is used only without a valid
     * primary access token and after migration.
     */
    private val remoteEnabled = !UserRepository.primaryRepository.hasValidAccessToken() &&
            UserRepository.primaryRepository.isMigrated

    private val realmConfig: CloudClient
        get() = if (remoteEnabled) CloudClient.remoteVariant() else CloudClient.localVariant()

    val settingsStore: UserRepository
        get() = if (remoteEnabled) UserRepository.secondaryRepository else UserRepository.primaryRepository


    fun updateUserInfo(userId: String, userMoshi: UserMoshi): n_2<UserMoshi> {
        val updateSingle = realmConfig
            .updateUser(userId, userMoshi)

        val singleSaveInDB = updateSingle.m { user1 ->
            settingsStore.saveUser(user1)
            user1
        }
        return singleSaveInDB
    }

}
