package register

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.context.UserRepository
import app.devices.DeviceRepository
import app.error.ApiException
import app.error.ErrorCode
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.ui.AppHelper
import com.dorrinia.android.common_models.enums.GenderEnum
import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.BaseApplication
import d9.j_2
import io.sentry.Sentry
import io.sentry.protocol.User
import j5.n_2
import push.registration.MultiVendorPushRegistrar
import x7.j0_2
import java.util.Locale

class AccountViewModel: BaseViewModel() {

    private var user: UserMoshi = UserMoshi()
    fun getUser() = user

    fun authorizeUser(): n_2<OAuthMoshi> {
        // Account and password must be set on the user before this call; the `!!` throws if either
        // is null.
        return CloudClient.getInstance().login2(user.account!!, user.password!!)
                .m { oauth ->
                    UserRepository.primaryRepository.saveRefreshToken(oauth.refreshToken!!)
                    UserRepository.primaryRepository.saveRetainedAccount(user.account!!)
                    oauth
                }
                .i { oauth ->
                    if (!UserRepository.primaryRepository.hasValidAccessToken()) {
                        // The secondary login runs only when the primary repository holds no valid
                        // access token; whatever happens there, the primary OAuth result is what
                        // this returns.
                        CloudClient.getEuInstance().login2(user.account!!, user.password!!)
                                .m {
                                    UserRepository.secondaryRepository.saveRefreshToken(it.refreshToken!!)
                                    UserRepository.secondaryRepository.saveRetainedAccount(user.account!!)

                                    // Both repositories are marked migrated only in the step that
                                    // also stores the secondary refresh token.
                                    UserRepository.secondaryRepository.markUserMigrated()
                                    UserRepository.primaryRepository.markUserMigrated()
                                    oauth
                                }
                                // On a wrong password, change the secondary password and log in again
                                .o { t ->
                                    if (t is j_2) {
                                        when (ApiException(t).error) {
                                            ErrorCode.INVALID_PASSWORD -> {
                                                // The secondary password is set to the one the
                                                // primary login just accepted, then the secondary
                                                // login is retried with it. Errors from this retry
                                                // are not caught here and reach the caller.
                                                DeviceRepository.getInstance().changePassword(user.account!!, UserMoshi(password = user.password!!))
                                                    .i { _ ->
                                                        CloudClient.getEuInstance().login2(user.account!!, user.password!!)
                                                            .m {
                                                                UserRepository.secondaryRepository.saveRefreshToken(it.refreshToken!!)
                                                                UserRepository.secondaryRepository.saveRetainedAccount(user.account!!)

                                                                UserRepository.secondaryRepository.markUserMigrated()
                                                                UserRepository.primaryRepository.markUserMigrated()
                                                                oauth
                                                            }
                                                    }
                                            }
                                            else -> n_2.l(oauth)
                                        }
                                    } else
                                        n_2.l(oauth)

                                }
                    } else n_2.l(oauth)
                }
    }

    fun checkPin(phone: String, code: String): n_2<j0_2> {
        return CloudClient.getInstance().loginWithPhone(phone, code)
                .m {
                    user.pin = code
                    user.phone = phone
                    it
                }
    }

    fun accountExists(account: String): n_2<Boolean> {
        return n_2.d<Boolean>
        { emitter ->
            CloudClient.getInstance().checkAccountExists(account).s(
                {
                    emitter.onSuccess(true)
                },
                {
                    // A NullPointerException from the check is read as "account does not exist".
                    // Every other error is passed on, and a successful call means the account
                    // exists.
                    if (it is NullPointerException) {
                        emitter.onSuccess(false)
                    } else emitter.onError(it)
                }
            )
        }
    }

    // Emits the user's enabled flag, or false when it is unset
    fun checkAccount(account: String): n_2<Boolean> {
        user.account = account
        return n_2.d<Boolean>
        { emitter ->
            CloudClient.getInstance().getUserByAccount(account).s(
                {
                    user.userId = it.userId
                    it.enabled?.let { en ->
                        emitter.onSuccess(en)
                    }
                    emitter.onSuccess(false)
                },
                {
                    emitter.onError(it)
                }
            )

        }
    }

    fun enableUser(userId: String, code: String): n_2<j0_2> {
        return CloudClient.getInstance().updateUserStatus(userId, code)
                .i { result ->
                    user.account?.let { account ->
                        if (!AppHelper.isValidPhone(account))
                            enableAccount(account)
                        else n_2.l(result)
                    } ?: n_2.l(result)
                }
    }

    private fun enableAccount(account: String): n_2<j0_2> {
        return CloudClient.getEuInstance().getUserByAccount(account)
                .i { CloudClient.getEuInstance().updateUserStatus(it.userId!!, null, true) }
                .o {
                    // Every error except NOT_FOUND ends in the same "200" result as a successful
                    // update.
                    if (it is j_2) {
                        when (ApiException(it).code) {
                            ErrorCode.NOT_FOUND.code -> {
                                // OEM, partner and reseller builds always register with English.
                                // Other builds use the app language.
                                val originalLanguage = if (BuildFlavor.getInstance().isOemBuild || BuildFlavor.getInstance().isPartnerBuild || BuildFlavor.getInstance().isResellerBuild) LocaleManager.Language.ENGLISH.locale.toLanguageTag() else LocaleManager.getInstance(BaseApplication.getInstance()).language2.locale.toLanguageTag()

                                // Not found on the secondary cloud: create the user there
                                CloudClient.getEuInstance().createUser(user.copy(pin = null), originalLanguage, true)
                                    .m {
                                        UserRepository.secondaryRepository.saveUser(it)
                                        UserRepository.secondaryRepository.saveRetainedAccount(it.account!!)

                                        // The created user is replaced by a "200" result, so
                                        // callers get the same type as after an update.
                                        j0_2.B(null, "200")
                                    }
                            }
                            else -> n_2.l(j0_2.B(null, "200"))
                        }
                    }
                    else {
                        n_2.l(j0_2.B(null, "200"))
                    }
                }
    }

    fun getUserByAccount(): n_2<UserMoshi> {
        return CloudClient.getInstance().getUserByAccount(user.account!!)
                .m {
                    // This overwrites the local defaults, then displays the phone. The server's
                    // user, not the local one, is what gets saved.
                    fillDefaultUser()
                    user.displayName = user.phone
                    UserRepository.primaryRepository.saveUser(it)
                    it
                }
                .i { legacyUser ->
                    if (!UserRepository.primaryRepository.hasValidAccessToken() && UserRepository.primaryRepository.isMigrated()) {
                        CloudClient.getEuInstance().getCurrentUser()
                            .i {
                                CloudClient.getEuInstance()
                                    .updateUser(it.userId!!,
                                        legacyUser.copy(
                                            userId = null,
                                            account = null,
                                            enabled = null,
                                            password = null,
                                            roles = null,
                                            type = null,
                                            pin = null,
                                            created = null,
                                            lastUpdated = null,
                                            bindingAccounts = null,
                                            unionId = null,
                                            city = null,
                                            language = null
                                        )
                                    )
                            }
                            .m {
                                UserRepository.secondaryRepository.saveUser(it)

                                legacyUser
                            }
                            .p {
                                // A failed secondary sync still yields the primary user.
                                legacyUser
                            }
                    } else
                        n_2.l(legacyUser)
                }
                .m {
                    // App info is uploaded after every lookup that reaches this step.
                    MultiVendorPushRegistrar.uploadAppInfo()
                    it
                }
    }

    // Register by Email
    fun registerByEmail(account: String, password: String,
                         email: String? = null, nickname: String? = null): n_2<UserMoshi> {

        // The defaults must be applied before the fields below, or they would overwrite
        // displayName.
        fillDefaultUser()
        user.account = account
        user.password = password
        user.email = email
        // The nickname is stored in the phone field.
        user.phone = nickname
        user.displayName = account
        val originalLanguage = if (BuildFlavor.getInstance().isOemBuild || BuildFlavor.getInstance().isPartnerBuild || BuildFlavor.getInstance().isResellerBuild) LocaleManager.Language.ENGLISH.locale.toLanguageTag() else LocaleManager.getInstance(BaseApplication.getInstance()).language2.locale.toLanguageTag()
        return CloudClient.getInstance().createUser(user, originalLanguage)
                .m {
                    UserRepository.primaryRepository.saveUser(it)
                    UserRepository.primaryRepository.saveRetainedAccount(account)

                    // Report the registered user to Sentry
                    val user =  User().apply {
                        o(it.userId)
                        n(it.account)
                    }
                    Sentry.setUser(user)
                    it
                }
                .i { model ->
                    // Also create the user on the secondary cloud
                    if (!UserRepository.primaryRepository.hasValidAccessToken()) {
                        // The secondary copy is built from the view-model user, not the server
                        // response, with the pin removed.
                        CloudClient.getEuInstance().createUser(user.copy(pin = null), originalLanguage, true)
                                .m {
                                    UserRepository.secondaryRepository.saveUser(it)
                                    UserRepository.secondaryRepository.saveRetainedAccount(account)

                                    model
                                }
                                .o { _ -> n_2.l(model) }
                    } else
                    n_2.l(model)
                }
    }

    fun registerAccount(account: String, password: String, email: String? = null, nickname: String? = null): n_2<UserMoshi> {

        fillDefaultUser()
        user.account = account
        user.password = password
        user.email = email
        user.phone = nickname
        user.displayName = account
        // Unlike registerByEmail, this always uses the app language and creates no secondary copy.
        val originalLanguage = LocaleManager.getInstance(BaseApplication.getInstance()).language2.locale.toLanguageTag()
        return CloudClient.getInstance().createUserWithAccount(user, originalLanguage)
                .m {
                    UserRepository.primaryRepository.saveUser(it)
                    UserRepository.primaryRepository.saveRetainedAccount(account)
                    
                    // Report the registered user to Sentry
                    val user =  User().apply {
                        o(it.userId)
                        n(it.account)
                    }
                    Sentry.setUser(user)
                    it
                }
    }

    fun sendSMS(phone: String): n_2<j0_2> {
        return CloudClient.getInstance().sendSmsCode(phone)
                .m {
                    // The phone also becomes the account, so later account lookups use it.
                    user.account = phone
                    user.phone = phone
                    it
                }
    }

    fun activateAccount(account: String): n_2<j0_2> {
        // Precedence: OEM, partner or reseller builds use English first, then the system locale
        // when the flavor asks for it, then the app language.
        val originalLanguage = if (BuildFlavor.getInstance().isOemBuild || BuildFlavor.getInstance().isPartnerBuild || BuildFlavor.getInstance().isResellerBuild)
            LocaleManager.Language.ENGLISH.locale.toLanguageTag()
            else if (BuildFlavor.getInstance().usesSystemLocale)
                Locale.getDefault().toLanguageTag()
            else
                LocaleManager.getInstance(BaseApplication.getInstance()).language2.locale.toLanguageTag()
        // The account passed here is treated as the email address.
        user.email = account
        return  CloudClient.getInstance().invokeFunction(account, "activate", originalLanguage)
    }


    /**
     * This resets roles, type, displayName, gender, icon and birthday. Callers set their own
     * fields afterwards.
     */
    private fun fillDefaultUser() {
        user.roles = mutableListOf("USER")
        user.type = "CUSTOMER"
        user.displayName = "Acme"
        user.gender = GenderEnum.UNKNOWN
        user.icon = ""
        user.birthday = "1990-01-01"
    }
    override fun release() {
    }

}
