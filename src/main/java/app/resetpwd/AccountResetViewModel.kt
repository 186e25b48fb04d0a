package app.resetpwd

import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.ui.AppHelper
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.BaseApplication
import j5.n_2
import java.util.Locale
import x7.j0_2

class AccountResetViewModel : BaseViewModel() {
    override fun resetState() {}
    /**
     * Set by checkAccount on success. Reading it in resetEmail or updateUser before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uid: String
    /**
     * Must be assigned before resetEmail runs, because it is read there unguarded.
     */
    lateinit var account: String
    fun resetEmail(userMoshi: UserMoshi): n_2<UserMoshi> {
        return CloudClient.primary()
            .createUserWithPassword(
                uid,
                userMoshi,
                LocaleManager.getInstance(BaseApplication.instance()).language.locale.toLanguageTag()
            )
            .i { response ->
                // For e-mail accounts the user is also updated on the secondary server; failures there are ignored
                if (account.isNotEmpty() && !AppHelper.isValidPhone(account)) {
                    CloudClient.secondary()
                        .getUserByAccount(account)
                        .i { userRes ->
                            CloudClient.secondary()
                                .createUserWithPassword(
                                    userRes.userId!!,
                                    userMoshi.copy(icon = null),
                                    LocaleManager.getInstance(BaseApplication.instance()).language.locale.toLanguageTag()
                                )
                        }
                        .m { response }
                        .p {
                            response
                        }

                } else {
                    n_2.l(response)
                }

            }
    }

    fun updateUser(userMoshi: UserMoshi): n_2<UserMoshi> {
        return CloudClient.primary()
            .updatePassword(uid, userMoshi)
    }

    fun sendSmsCode(phone: String): n_2<j0_2> {
        return CloudClient.primary()
            .sendSmsCode(phone)
    }

    fun requestPasswordReset(account: String): n_2<j0_2> {
        // International and English builds always use English, system-locale builds use the device
        // locale, and all other builds use the language chosen in the app.
        val language = if (BuildFlavor.instance().isInternationalBuild ||
            BuildFlavor.instance().isEnglishBuild
        ) {
            LocaleManager.Language.ENGLISH.locale
        } else if (BuildFlavor.instance().isSystemLocaleBuild) {
            Locale.getDefault()
        } else {
            LocaleManager.getInstance(BaseApplication.instance()).language.locale
        }
        return CloudClient.primary()
            .invokeFunction(
                account,
                "resetpassword",
                language.toLanguageTag()
            )
    }

    fun verifyCode(phone: String, code: String): n_2<j0_2> {
        return CloudClient.primary()
            .loginWithPhone(phone, code)
    }

    fun checkAccount(account: String): n_2<Boolean> {
        return n_2.d<Boolean> {
            CloudClient.primary()
                .getUidByAccount(account)
                .s({ result ->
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

    fun isValidAccount(account: String): Boolean {
        // Only e-mail addresses pass this check, so a phone number returns false.
        return AppHelper.isValidEmail(account)
    }


}
