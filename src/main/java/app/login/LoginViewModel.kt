package app.login

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.common_models.moshi.WechatOAuthMoshi
import io.sentry.m2_2
import io.sentry.protocol.z_2
import j5.n_2
import push.registration.MultiVendorPushRegistrar
import x7.j0_2

class LoginViewModel : BaseViewModel() {
    fun reset() {
    }

    var wechatOAuth: WechatOAuthMoshi? = null

    var userId: String? = null
        private set
    var isRegistered = false
    var isPhoneBound = false
    var userExists = false
        private set
    var userNotFound = false
        private set

    /**
     * The m block saves the user and uploads app info before passing the same user on.
     */
    fun getUserInfo(): n_2<UserMoshi> = CloudClient.getInstance().getCurrentUser()
        .m { user ->
            UserRepository.getPrimaryRepository().saveUser(user);
            MultiVendorPushRegistrar.uploadAppInfo()
            m2_2.q(z_2().apply {
                o(user.userId)
                n(user.account)
            })
            user
        }

    fun requestVerifyCode(phone: String): n_2<j0_2> {
        return CloudClient.getInstance().sendSmsCode(phone)
    }

    fun registerUser(model: UserMoshi): n_2<OAuthMoshi> {
        return CloudClient.getInstance().createToken(model)
            .m {
                // The !! throws if the response has no refresh token, before any account is saved.
                UserRepository.getPrimaryRepository().saveRefreshToken(it.refreshToken!!)
                // The account is kept only when the model has a phone.
                model.phone?.let { phone ->
                    UserRepository.getPrimaryRepository().saveRetainedAccount(phone)
                }
                it
            }
    }

    fun loginWithSmsCode(phone: String, code: String): n_2<j0_2> {
        return CloudClient.getInstance().loginWithPhone(phone, code)
    }

    /**
     * On success userExists is set and the returned value is stored as userId.
     */
    fun checkUserExists2(phone: String): n_2<Boolean> {
        return CloudClient.getInstance().checkUserExists(phone)
            .m {
                userExists = true
                userId = it
                true
            }
            .o {
                // A NullPointerException becomes a false result with userNotFound set; other
                // errors pass on through n_2.g.
                if (it is NullPointerException) {
                    userExists = true
                    userNotFound = true
                    n_2.l(false)
                } else {
                    n_2.g(it)
                }
            }
    }
}
