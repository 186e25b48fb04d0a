package app.gender

import app.activity.BaseViewModel
import app.context.UserRepository
import com.dorrinia.android.common_models.enums.GenderEnum
import com.dorrinia.android.common_models.moshi.UserMoshi
import io.reactivex.Single
import user.UserInfoRepository

/**
 * The gender screen's state: the signed-in user, the gender picked on screen, and the update that
 * sends it (through UserInfoRepository, which picks the cloud and stores the answer).
 */
class GenderViewModel : BaseViewModel() {

    private val userInfoRepository = UserInfoRepository()

    val user: UserRepository
        get() = userInfoRepository.settingsStore

    var selectedGender: GenderEnum = user.gender

    fun updateUserInfo(userId: String, userMoshi: UserMoshi): Single<UserMoshi> =
        userInfoRepository.updateUserInfo(userId, userMoshi)
}
