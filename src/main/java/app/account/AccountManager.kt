/*
 * Signs a user in to two clouds one after the other, keeps each cloud's session in its own user
 * repository, and also starts e-mail activation and checks whether an account name exists.
 * Creating an instance clears the sessions in both repositories. login authenticates against
 * CloudClient.instance, stores the token and user, and saves login info in the legacy realm. It
 * then passes the fetched user to aliLogin, which does the same against CloudClient.euInstance and
 * the Frankfurt realm. aliLogin swallows its own errors, so the Completable from login fails only
 * on errors in the primary-cloud steps.
 */
package app.account

import android.annotation.SuppressLint
import android.util.Base64
import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.devices.DeviceRepository
import environment.Environment
import app.error.ErrorCode
import app.error.ApiException
import app.realm.RealmManager
import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.HttpException
import push.registration.MultiVendorPushRegistrar
import java.util.Locale

public class AccountManager : BaseViewModel() {
    /**
     * Null until setEmailAddress stores the address it is given; getEmail returns it.
     */
    private var email: String? = null
    /**
     * login writes the typed account and password into this object. Inside login's map the lambda
     * parameter `user` shadows this field, so the user fetched from the server is never stored
     * here.
     */
    private var user: UserMoshi = UserMoshi()

    /**
     * Runs on every construction, so a session left from an earlier sign-in is dropped before
     * login can run.
     */
    init {
        UserRepository.primaryRepository.clearSession()
        UserRepository.secondaryRepository.clearSession()
    }

    fun getEmail(): String? = email
    fun getUser(): UserMoshi = user

    /**
     * The Completable completes once aliLogin emits, whatever the secondary cloud returned.
     */
    fun login(username: String, pwd: String): Completable = run {
        user.account = username
        user.password = pwd

        // If the OAuth response has no refresh token, the `!!` on the next line throws and the
        // Completable fails before anything else is saved.
        CloudClient.instance.login(username, pwd)
            .flatMap() { auth ->
                UserRepository.primaryRepository.saveRefreshToken(auth.refreshToken!!)
                // The refresh token and account are stored before getCurrentUser is requested.
                UserRepository.primaryRepository.saveRetainedAccount(username)
                CloudClient.instance.getCurrentUser()
            }.map({ user ->
                UserRepository.primaryRepository.saveUser(user)
                // Reports errors from here on under the signed-in user's id and account.
                val sentryUser: io.sentry.protocol.User = io.sentry.protocol.User()
                sentryUser.id = user.userId
                sentryUser.email = user.account
                io.sentry.Sentry.setUser(sentryUser)
                MultiVendorPushRegistrar.uploadAppInfo()
                // Login info is saved only when the server returns an account. It pairs that
                // account with the password the caller typed.
                if (user.account != null) {
                    val deviceRepository = DeviceRepository.getInstance()
                    deviceRepository.saveLoginInfo(
                        user.account!!,
                        pwd,
                        RealmManager.instance.getRealm(Environment.LegacyEnvironment))
                }
                // This server user reaches aliLogin as aliUser. It is the source of the profile
                // copied to the secondary cloud.
                user
            })
            .flatMap({aliUser ->
                aliLogin(username, pwd, aliUser)

            })
            .flatMapCompletable({
                // Whatever aliLogin emits is discarded.
                Completable.complete()
            }
            )
    }

    /**
     * Signs the account into the secondary cloud unless the primary repository already holds a valid
     * access token. Depending on the login error the secondary account is created, gets the password
     * reset or is re-enabled first. Any failure of this step is swallowed.
     */
    private fun aliLogin(username: String, pwd: String, aliUser: UserMoshi): Single<out Any> {
        if(!UserRepository.primaryRepository.hasValidAccessToken){
            return CloudClient.euInstance.login(username, pwd)
                .onErrorResumeNext({ error ->
                    if (error is HttpException){
                        // Wraps the HTTP failure so that its error id and status code can be
                        // compared with ErrorCode values.
                        val errorResponse = ApiException(error)
                        val id = errorResponse.error
                        // Any of these three results means the secondary account does not exist
                        // yet, so it is created from the primary repository's data.
                        if (id.equals(ErrorCode.USER_NOT_FOUND) || errorResponse.code == ErrorCode.NOT_FOUND.code || errorResponse.error == ErrorCode.ACCOUNT_NOT_EXISTS) {
                            val icon: String?
                            icon = if (UserRepository.primaryRepository.photo != null)  {
                                // The stored photo bytes are sent as a single-line Base64 string;
                                // with no photo the icon is null.
                                Base64.encodeToString(UserRepository.primaryRepository.photo!!, Base64.NO_WRAP)
                            } else {
                                null
                            }
                            // Throws if the primary repository holds no account. A missing
                            // nickname falls back to the account name, and a missing e-mail
                            // (region) or phone (city) to an empty string. The repository keeps
                            // firstName as phone and lastName as avatarUrl.
                            // Created as activated (enabled) so the login right after it can
                            // succeed.
                            val userMoshi = UserMoshi(null,
                                UserRepository.primaryRepository.account!!,
                                true,
                                pwd,
                                UserRepository.primaryRepository.gender,
                                listOf("USER"),
                                "CUSTOMER",
                                UserRepository.primaryRepository.nickname ?: UserRepository.primaryRepository.account!!,
                                UserRepository.primaryRepository.phone,
                                UserRepository.primaryRepository.avatarUrl,
                                UserRepository.primaryRepository.birthday,
                                UserRepository.primaryRepository.region ?: "",
                                UserRepository.primaryRepository.city ?: "",
                                null,
                                icon
                            )

                            // The created user is saved to the secondary repository, then the same
                            // credentials are tried again. The resulting OAuth value continues
                            // into the shared token-saving step below.
                            CloudClient.euInstance.createUser(userMoshi)
                                .flatMap { user: UserMoshi ->
                                    UserRepository.secondaryRepository.saveUser(user)
                                    CloudClient.euInstance.login(username, pwd)
                                }
                        }else if (errorResponse.error == ErrorCode.INVALID_PASSWORD) {
                            // Throws if the primary repository holds no userId. The password
                            // change sends only that id and the new password. After the new login,
                            // the secondary profile is overwritten with the primary user's data,
                            // and the login's OAuth value is emitted rather than the update
                            // result.
                            val id = UserRepository.primaryRepository.userId!!
                            DeviceRepository.getInstance().changePassword(username, UserMoshi(id, null, null, pwd))
                                .flatMap { user: UserMoshi ->
                                    UserRepository.secondaryRepository.saveUser(user)
                                    CloudClient.euInstance.login(username, pwd)
                                        .flatMap { euOauth: OAuthMoshi ->
                                            CloudClient.euInstance.updateUser(
                                                user.userId!!,
                                                copyForSecondaryCloud(aliUser)
                                            )
                                                .flatMap { Single.just(euOauth) }
                                        }
                                }

                        }else if (errorResponse.error == ErrorCode.ACCOUNT_DISABLED) {
                            // The disabled account is looked up by name and re-enabled through
                            // updateUserStatus. Only then is the login retried and the profile
                            // copied over.
                            CloudClient.euInstance.getUserByAccount(username)
                                .flatMap { euUser: UserMoshi ->
                                    CloudClient.euInstance.updateUserStatus(
                                        euUser.userId!!,
                                        null,
                                        true
                                    )
                                        .flatMap { Single.just(euUser) }
                                }
                                .flatMap ({ euUser: UserMoshi ->
                                    CloudClient.euInstance.login(username, pwd)
                                        .flatMap { euOauth: OAuthMoshi ->
                                            CloudClient.euInstance.updateUser(
                                                euUser.userId!!,
                                                copyForSecondaryCloud(aliUser)
                                            )
                                                .flatMap { Single.just(euOauth) }
                                        }
                                })

                        }else{

                            // Any other API error is passed on, and the final onErrorResumeNext
                            // turns it into Unit.
                            Single.error<OAuthMoshi>(error)
                        }


                    }else{
                        // Errors that are not HTTP errors, such as network failures, take the same
                        // path.
                        Single.error<OAuthMoshi>(error)
                    }

                })
                .flatMap { auth: OAuthMoshi ->
                    UserRepository.secondaryRepository.saveRefreshToken(auth.refreshToken!!)
                    UserRepository.secondaryRepository.saveRetainedAccount(username)
                    CloudClient.euInstance.getCurrentUser()
                }
                .map { euUser: UserMoshi ->
                    UserRepository.secondaryRepository.saveUser(euUser)
                    // Both repositories are marked migrated only after the secondary user has been
                    // fetched and saved.
                    UserRepository.secondaryRepository.markUserMigrated()
                    UserRepository.primaryRepository.markUserMigrated()
                    MultiVendorPushRegistrar.uploadAppInfo()
                    if (euUser.account != null) {
                        val deviceRepository = DeviceRepository.getInstance()
                        // Same as the primary step, but stored in the Frankfurt realm.
                        deviceRepository.saveLoginInfo(
                            euUser.account!!,
                            pwd,
                            RealmManager.instance.getRealm(Environment.FrankfurtEnvironment))
                    }
                    // On success, and after any failure, the Single emits Unit. When the step is
                    // skipped it emits aliUser instead, hence the return type Single<out Any>.
                    Unit
                }
                .onErrorResumeNext { _: Throwable -> Single.just(Unit) }
        }else
            return Single.just(aliUser)

    }

    // The primary account's data without its id and the fields the secondary cloud assigns itself.
    private fun copyForSecondaryCloud(aliUser: UserMoshi): UserMoshi =
        aliUser.copy(
            userId = null,
            created = null,
            lastUpdated = null
        )


    /**
     * The address is stored before the request is made, so getEmail returns it even if activation
     * fails.
     */
    fun setEmailAddress(email: String): Completable {
        this.email = email

        // Flavors that are none of overseas, European or American use either the system locale or
        // the language chosen in LocaleManager. Any of those three flavors always asks for
        // English.
        val language = if (!BuildFlavor.instance.isOverseas && !BuildFlavor.instance.isEuropean && !BuildFlavor.instance.isAmerican) {
            if (BuildFlavor.instance.followsSystemLanguage) {
                Locale.getDefault().toLanguageTag()
            } else {
                LocaleManager.getInstance(BaseApplication.instance).getLanguage().locale.toLanguageTag()
            }
        } else {
            LocaleManager.Language.ENGLISH.locale.toLanguageTag()
        }


        // Calls the "activate" function for this address. Its result is ignored and only success
        // or failure reaches the caller.
        return CloudClient.instance.invokeFunction(email, "activate", language)
            .flatMapCompletable { _ ->
                return@flatMapCompletable Completable.complete()
            }
    }

    /**
     * Suppresses the lint warning about the unused Disposable returned by the inner subscribe.
     */
    @SuppressLint("CheckResult")
    fun checkUsernameExists(username: String): Single<Boolean> {
        // Any successful lookup counts as existing. A NullPointerException from the lookup is read
        // as "no such account", and any other error is forwarded to the caller.
        return Single.create({ emitter ->
            CloudClient.instance.getUserIdByAccount(username).subscribe({
                emitter.onSuccess(true)
            }, { error ->
                if (error is NullPointerException) {
                    emitter.onSuccess(false)
                } else {
                    emitter.onError(error)
                }
            })
        })
    }


    /**
     * Holds nothing to release, so the override is empty.
     */
    override  fun release() {
    }
}
