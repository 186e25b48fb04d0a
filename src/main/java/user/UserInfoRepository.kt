/*
 * Updates a user's profile through a cloud client and stores the returned user in a local
 * repository. Both choices are made by the same remoteEnabled flag, so the cloud client and
 * repository used always belong to the same branch.
 */
package user

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import com.dorrinia.android.common_models.moshi.UserMoshi
import io.reactivex.Single

class UserInfoRepository : BaseViewModel() {

    /**
     * Computed once at construction from the primary repository; it is true only when that
     * repository has no valid access token and is migrated.
     */
    private val remoteEnabled = !UserRepository.primaryRepository.hasValidAccessToken &&
            UserRepository.primaryRepository.isMigrated

    private val realmConfig: CloudClient
        get() = if (remoteEnabled) CloudClient.euInstance else CloudClient.instance

    val settingsStore: UserRepository
        get() = if (remoteEnabled) UserRepository.secondaryRepository else UserRepository.primaryRepository


    fun updateUserInfo(userId: String, userMoshi: UserMoshi): Single<UserMoshi> {
        val updateSingle = realmConfig
            .updateUser(userId, userMoshi)

        // The save runs only when the returned Single is subscribed and the update succeeds; an
        // error skips the save and reaches the subscriber unchanged.
        val singleSaveInDB = updateSingle.map { user1 ->
            settingsStore.saveUser(user1)
            user1
        }
        return singleSaveInDB
    }

}
