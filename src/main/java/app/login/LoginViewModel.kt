/*
 * Wraps the CloudClient calls of the login flow in RxJava Singles and uses map steps to store
 * results in the primary UserRepository when a call succeeds. getUserInfo and registerUser keep
 * the user data, tokens and account they receive. checkUserExists keeps its outcome in the
 * userExists, userId and userNotFound fields, which callers read once the Single completes.
 * Nothing runs until a Single is subscribed.
 */
package app.login

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.common_models.moshi.WechatOAuthMoshi
import io.reactivex.Single
import io.sentry.Sentry
import io.sentry.protocol.User
import push.registration.MultiVendorPushRegistrar
import okhttp3.ResponseBody

class LoginViewModel : BaseViewModel() {
    /**
     * This leaves every field as it is, so flags set by an earlier checkUserExists stay set.
     */
    override fun reset() {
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
     * The map block saves the user and uploads app info before passing the same user on.
     */
    fun getUserInfo(): Single<UserMoshi> = CloudClient.instance.getCurrentUser()
        .map { user ->
            UserRepository.getPrimaryRepository().saveUser(user);
            MultiVendorPushRegistrar.uploadAppInfo()
            // Tags later Sentry events with this user's id and account.
            Sentry.setUser(User().apply {
                id = user.userId
                username = user.account
            })
            user
        }

    fun requestVerifyCode(phone: String): Single<ResponseBody> {
        return CloudClient.instance.sendSmsCode(phone)
    }

    fun registerUser(model: UserMoshi): Single<OAuthMoshi> {
        return CloudClient.instance.createToken(model)
            .map {
                // A null refresh token throws inside map, so the Single fails and nothing is
                // saved.
                UserRepository.getPrimaryRepository().saveRefreshToken(it.refreshToken!!)
                // The phone is kept as the retained account only when the model has one; a null
                // phone skips this.
                model.phone?.let { phone ->
                    UserRepository.getPrimaryRepository().saveRetainedAccount(phone)
                }
                it
            }
    }

    fun loginWithSmsCode(phone: String, code: String): Single<ResponseBody> {
        return CloudClient.instance.verifySmsCode(phone, code)
    }

    fun checkUserExists(phone: String): Single<Boolean> {
        return CloudClient.instance.getUserIdByAccount(phone)
            .map {
                // This runs only when the lookup returns an id.
                userExists = true
                userId = it
                true
            }
            .onErrorResumeNext {
                // A NullPointerException becomes a false result with userNotFound set; other
                // errors pass on through Single.error.
                if (it is NullPointerException) {
                    // Both outcomes set userExists to true, so callers must check userNotFound to
                    // tell them apart.
                    userExists = true
                    userNotFound = true
                    Single.just(false)
                } else {
                    Single.error(it)
                }
            }
    }
}
