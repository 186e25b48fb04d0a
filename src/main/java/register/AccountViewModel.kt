/*
 * Holds one mutable UserMoshi draft that the sign-up, SMS and login methods fill in step by step,
 * then sends it to two cloud clients: CloudClient.instance and CloudClient.euInstance. Results go
 * into UserRepository.primaryRepository or secondaryRepository. The euInstance path runs only when
 * the primary repository reports no valid access token. Callers must set account (and, for login,
 * password) through checkAccount, sendSMS or a register method before calling authorizeUser or
 * getUserByAccount, which dereference them with !!.
 */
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
import retrofit2.HttpException
import io.sentry.Sentry
import io.sentry.protocol.User
import io.reactivex.Single
import push.registration.MultiVendorPushRegistrar
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import java.util.Locale

class AccountViewModel: BaseViewModel() {

    /**
     * Shared draft that every method reads or writes. checkAccount, activateAccount and the
     * register methods write it before the request is sent. sendSMS and checkPin write it only
     * inside map, after the request succeeds.
     */
    private var user: UserMoshi = UserMoshi()
    fun getUser() = user

    fun authorizeUser(): Single<OAuthMoshi> {
        // The login arguments are evaluated when authorizeUser is called, so a null account or
        // password throws right away instead of arriving as an Rx error.
        return CloudClient.instance.login(user.account!!, user.password!!)
                .map { oauth ->
                    UserRepository.primaryRepository.saveRefreshToken(oauth.refreshToken!!)
                    UserRepository.primaryRepository.saveRetainedAccount(user.account!!)
                    oauth
                }
                .flatMap { oauth ->
                    if (!UserRepository.primaryRepository.hasValidAccessToken) {
                        CloudClient.euInstance.login(user.account!!, user.password!!)
                                .map {
                                    UserRepository.secondaryRepository.saveRefreshToken(it.refreshToken!!)
                                    UserRepository.secondaryRepository.saveRetainedAccount(user.account!!)

                                    // Both repositories are marked migrated only after the
                                    // secondary login has saved its token.
                                    UserRepository.secondaryRepository.markUserMigrated()
                                    UserRepository.primaryRepository.markUserMigrated()
                                    oauth
                                }
                                // On a wrong password, change the secondary password and log in again
                                .onErrorResumeNext { t ->
                                    if (t is HttpException) {
                                        // Only INVALID_PASSWORD starts recovery. Other HTTP errors
                                        // and non-HTTP errors are swallowed and the primary oauth
                                        // is returned. Errors from the password change or from the
                                        // retried login do propagate.
                                        when (ApiException(t).error) {
                                            ErrorCode.INVALID_PASSWORD -> {
                                                // Sends a UserMoshi that carries only the password,
                                                // then retries the euInstance login with the same
                                                // credentials.
                                                DeviceRepository.getInstance().changePassword(user.account!!, UserMoshi(password = user.password!!))
                                                    .flatMap { _ ->
                                                        CloudClient.euInstance.login(user.account!!, user.password!!)
                                                            .map {
                                                                UserRepository.secondaryRepository.saveRefreshToken(it.refreshToken!!)
                                                                UserRepository.secondaryRepository.saveRetainedAccount(user.account!!)

                                                                UserRepository.secondaryRepository.markUserMigrated()
                                                                UserRepository.primaryRepository.markUserMigrated()
                                                                oauth
                                                            }
                                                    }
                                            }
                                            else -> Single.just(oauth)
                                        }
                                    } else
                                        Single.just(oauth)

                                }
                    } else Single.just(oauth)
                }
    }

    fun checkPin(phone: String, code: String): Single<ResponseBody> {
        // pin and phone are stored only after the code verifies, so a rejected code leaves the
        // draft unchanged.
        return CloudClient.instance.verifySmsCode(phone, code)
                .map {
                    user.pin = code
                    user.phone = phone
                    it
                }
    }

    fun accountExists(account: String): Single<Boolean> {
        // A successful lookup means the account exists. A NullPointerException from the lookup is
        // reported as false, and any other error is passed on.
        return Single.create<Boolean>
        { emitter ->
            CloudClient.instance.getUserIdByAccount(account).subscribe(
                {
                    emitter.onSuccess(true)
                },
                {
                    if (it is NullPointerException) {
                        emitter.onSuccess(false)
                    } else emitter.onError(it)
                }
            )
        }
    }

    // Emits the user's enabled flag, or false when it is unset
    fun checkAccount(account: String): Single<Boolean> {
        // Set before the lookup, so user.account is filled even if the request fails.
        user.account = account
        return Single.create<Boolean>
        { emitter ->
            CloudClient.instance.getUserByAccount(account).subscribe(
                {
                    // Stores the looked-up userId in the draft.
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

    fun enableUser(userId: String, code: String): Single<ResponseBody> {
        // After the primary status update, an account that AppHelper.isValidPhone rejects is also
        // enabled on euInstance. A null account or a phone-number account returns the primary
        // result unchanged.
        return CloudClient.instance.updateUserStatus(userId, code)
                .flatMap { result ->
                    user.account?.let { account ->
                        if (!AppHelper.isValidPhone(account))
                            enableAccount(account)
                        else Single.just(result)
                    } ?: Single.just(result)
                }
    }

    /**
     * Looks the user up on euInstance and updates its status with a null code and true. Every
     * error is turned into a result: NOT_FOUND creates the user there, and any other error becomes
     * a synthetic "200" body, so the caller sees success.
     */
    private fun enableAccount(account: String): Single<ResponseBody> {
        return CloudClient.euInstance.getUserByAccount(account)
                .flatMap { CloudClient.euInstance.updateUserStatus(it.userId!!, null, true) }
                .onErrorResumeNext {
                    if (it is HttpException) {
                        when (ApiException(it).code) {
                            ErrorCode.NOT_FOUND.code -> {
                                // OEM, partner and reseller builds always use the English tag.
                                // Other builds use the language chosen in the app's LocaleManager.
                                val originalLanguage = if (BuildFlavor.getInstance().isOemBuild || BuildFlavor.getInstance().isPartnerBuild || BuildFlavor.getInstance().isResellerBuild) LocaleManager.Language.ENGLISH.locale.toLanguageTag() else LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toLanguageTag()

                                // Not found on the secondary cloud: create the user there
                                CloudClient.euInstance.createUser(user.copy(pin = null), originalLanguage, true)
                                    .map {
                                        UserRepository.secondaryRepository.saveUser(it)
                                        UserRepository.secondaryRepository.saveRetainedAccount(it.account!!)

                                        "200".toResponseBody(null)
                                    }
                            }
                            else -> Single.just("200".toResponseBody(null))
                        }
                    }
                    else {
                        Single.just("200".toResponseBody(null))
                    }
                }
    }

    fun getUserByAccount(): Single<UserMoshi> {
        // Needs user.account to be set. fillDefaultUser overwrites the draft's profile fields, and
        // nickname becomes phone, which is null unless sendSMS or checkPin ran. The fetched user
        // is saved, not the draft.
        return CloudClient.instance.getUserByAccount(user.account!!)
                .map {
                    fillDefaultUser()
                    user.nickname = user.phone
                    UserRepository.primaryRepository.saveUser(it)
                    it
                }
                .flatMap { legacyUser ->
                    if (!UserRepository.primaryRepository.hasValidAccessToken && UserRepository.primaryRepository.isMigrated) {
                        CloudClient.euInstance.getCurrentUser()
                            .flatMap {
                                CloudClient.euInstance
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
                            .map {
                                UserRepository.secondaryRepository.saveUser(it)

                                legacyUser
                            }
                            .onErrorReturn {
                                legacyUser
                            }
                    } else
                        Single.just(legacyUser)
                }
                .map {
                    // Runs after every successful fetch, whichever branch produced the user.
                    MultiVendorPushRegistrar.uploadAppInfo()
                    it
                }
    }

    // Register by Email
    fun registerByEmail(account: String, password: String,
                         email: String? = null, nickname: String? = null): Single<UserMoshi> {

        // Defaults are applied first so the caller's values win. Note the mapping: the nickname
        // argument goes into phone, and nickname is set to the account.
        fillDefaultUser()
        user.account = account
        user.password = password
        user.email = email
        user.phone = nickname
        user.nickname = account
        // Same language rule as enableAccount: English for OEM, partner and reseller builds,
        // otherwise the LocaleManager language.
        val originalLanguage = if (BuildFlavor.getInstance().isOemBuild || BuildFlavor.getInstance().isPartnerBuild || BuildFlavor.getInstance().isResellerBuild) LocaleManager.Language.ENGLISH.locale.toLanguageTag() else LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toLanguageTag()
        return CloudClient.instance.createUser(user, originalLanguage)
                .map {
                    UserRepository.primaryRepository.saveUser(it)
                    UserRepository.primaryRepository.saveRetainedAccount(account)

                    // Report the registered user to Sentry
                    val user =  User().apply {
                        id = it.userId
                        username = it.account
                    }
                    Sentry.setUser(user)
                    it
                }
                .flatMap { model ->
                    // Also create the user on the secondary cloud
                    if (!UserRepository.primaryRepository.hasValidAccessToken) {
                        // Here user is the draft property again. Creation on euInstance is
                        // attempted only without a valid primary token, and its errors are
                        // swallowed so registration still succeeds with the primary model.
                        CloudClient.euInstance.createUser(user.copy(pin = null), originalLanguage, true)
                                .map {
                                    UserRepository.secondaryRepository.saveUser(it)
                                    UserRepository.secondaryRepository.saveRetainedAccount(account)

                                    model
                                }
                                .onErrorResumeNext { _ -> Single.just(model) }
                    } else
                    Single.just(model)
                }
    }

    fun registerAccount(account: String, password: String, email: String? = null, nickname: String? = null): Single<UserMoshi> {

        fillDefaultUser()
        user.account = account
        user.password = password
        user.email = email
        user.phone = nickname
        user.nickname = account
        // Unlike registerByEmail, this method always uses the LocaleManager language whatever the
        // build flavor, and it has no euInstance step.
        val originalLanguage = LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toLanguageTag()
        return CloudClient.instance.createUserWithAccount(user, originalLanguage)
                .map {
                    UserRepository.primaryRepository.saveUser(it)
                    UserRepository.primaryRepository.saveRetainedAccount(account)
                    
                    // Report the registered user to Sentry
                    val user =  User().apply {
                        id = it.userId
                        username = it.account
                    }
                    Sentry.setUser(user)
                    it
                }
    }

    fun sendSMS(phone: String): Single<ResponseBody> {
        return CloudClient.instance.sendSmsCode(phone)
                .map {
                    // The phone becomes the account as well, so later getUserByAccount or
                    // authorizeUser calls use it as the login name.
                    user.account = phone
                    user.phone = phone
                    it
                }
    }

    fun activateAccount(account: String): Single<ResponseBody> {
        // Picks the language in three steps. OEM, partner and reseller builds get English. Builds
        // with usesSystemLocale get the device default Locale. All others get the LocaleManager
        // language.
        val originalLanguage = if (BuildFlavor.getInstance().isOemBuild || BuildFlavor.getInstance().isPartnerBuild || BuildFlavor.getInstance().isResellerBuild)
            LocaleManager.Language.ENGLISH.locale.toLanguageTag()
            else if (BuildFlavor.getInstance().usesSystemLocale)
                Locale.getDefault().toLanguageTag()
            else
                LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toLanguageTag()
        // Written synchronously before the request, whether or not activation succeeds.
        user.email = account
        return  CloudClient.instance.invokeFunction(account, "activate", originalLanguage)
    }


    /**
     * Overwrites roles, type, nickname, gender, icon and birthday with fixed values and leaves
     * every other field as it was. Callers that need their own nickname must set it afterwards.
     */
    private fun fillDefaultUser() {
        user.roles = mutableListOf("USER")
        user.type = "CUSTOMER"
        user.nickname = "Acme"
        user.gender = GenderEnum.UNKNOWN
        user.icon = ""
        user.birthday = "1990-01-01"
    }
    /**
     * Overrides release with no action; this class keeps no disposables of its own.
     */
    override fun release() {
    }

}
