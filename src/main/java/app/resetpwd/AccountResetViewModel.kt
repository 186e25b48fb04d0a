/*
 * Backs the account reset screens with cloud calls returned as RxJava Singles: checking an
 * account, sending and verifying SMS codes, requesting a password reset, and saving the new
 * password. checkAccount stores the found user id in uid, which resetEmail and updateUser later
 * read, so a successful check must come first. resetEmail also reads account, which the caller
 * must set beforehand. Every method returns a Single without subscribing to it itself.
 */
package app.resetpwd

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.ui.AppHelper
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.Single
import java.util.Locale
import okhttp3.ResponseBody

class AccountResetViewModel : BaseViewModel() {
    override fun resetState() {}
    /**
     * Set only by checkAccount on success; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uid: String
    /**
     * Set by the caller, not by checkAccount, whose parameter merely shadows this name; resetEmail
     * reads it to decide on the secondary update.
     */
    lateinit var account: String
    /**
     * Sets the password for uid on the primary server with the app language tag, then, for a
     * non-empty account that is not a phone number, repeats it on euInstance; the primary response
     * is always what the Single emits.
     */
    fun resetEmail(userMoshi: UserMoshi): Single<UserMoshi> {
        return CloudClient.instance
            .createUserWithPassword(
                uid,
                userMoshi,
                LocaleManager.getInstance(BaseApplication.globalContext).getLanguage().locale.toLanguageTag()
            )
            .flatMap { response ->
                // For e-mail accounts the user is also updated on the secondary server; failures there are ignored
                if (account.isNotEmpty() && !AppHelper.isValidPhone(account)) {
                    // Uses the user id that euInstance returns for the account rather than uid,
                    // and sends the profile without its icon; a null userId throws inside flatMap
                    // and is absorbed by onErrorReturn.
                    CloudClient.euInstance
                        .getUserByAccount(account)
                        .flatMap { userRes ->
                            CloudClient.euInstance
                                .createUserWithPassword(
                                    userRes.userId!!,
                                    userMoshi.copy(icon = null),
                                    LocaleManager.getInstance(BaseApplication.globalContext).getLanguage().locale.toLanguageTag()
                                )
                        }
                        .map { response }
                        .onErrorReturn {
                            response
                        }

                } else {
                    // Phone-number or empty accounts skip the secondary server and emit the
                    // primary response unchanged.
                    Single.just(response)
                }

            }
    }

    /**
     * Changes the password for uid on the primary server only, so checkAccount must have set uid.
     */
    fun updateUser(userMoshi: UserMoshi): Single<UserMoshi> {
        return CloudClient.instance
            .updatePassword(uid, userMoshi)
    }

    fun sendSmsCode(phone: String): Single<ResponseBody> {
        return CloudClient.instance
            .sendSmsCode(phone)
    }

    /**
     * Sends English for international or English builds, the device default locale for
     * system-locale builds, and otherwise the language chosen in the app; its tag goes to the
     * resetpassword cloud function together with the account.
     */
    fun requestPasswordReset(account: String): Single<ResponseBody> {
        val language = if (BuildFlavor.instance().isInternationalBuild ||
            BuildFlavor.instance().isEnglishBuild
        ) {
            LocaleManager.Language.ENGLISH.locale
        } else if (BuildFlavor.instance().isSystemLocaleBuild) {
            Locale.getDefault()
        } else {
            LocaleManager.getInstance(BaseApplication.globalContext).getLanguage().locale
        }
        return CloudClient.instance
            .invokeFunction(
                account,
                "resetpassword",
                language.toLanguageTag()
            )
    }

    fun verifyCode(phone: String, code: String): Single<ResponseBody> {
        return CloudClient.instance
            .verifySmsCode(phone, code)
    }

    /**
     * Emits true and stores the id in uid when the lookup succeeds; a NullPointerException from
     * the lookup counts as no such account and emits false, and any other error is passed on.
     */
    fun checkAccount(account: String): Single<Boolean> {
        return Single.create<Boolean> {
            CloudClient.instance
                .getUserIdByAccount(account)
                .subscribe({ result ->
                    uid = result
                    it.onSuccess(true)
                }, { throwable ->
                    if (throwable is NullPointerException) {
                        it.onSuccess(false)
                    } else {
                        it.onError(throwable)
                    }
                })
        }
    }

    /**
     * Only checks the e-mail format; the argument is not stored in account.
     */
    fun isValidAccount(account: String): Boolean {
        return AppHelper.isValidEmail(account)
    }


}
