/*
 * View model for a language picker that starts from the language LocaleManager reports. It offers
 * the supported languages, and saveLanguage writes the chosen one back through LocaleManager.
 * restartApp relaunches the app's launch activity in a cleared new task, then ends the current
 * process.
 */
package app.language

import android.content.Intent
import app.activity.BaseViewModel
import app.robot.LocaleManager
import app.robot.SupportedLanguages
import com.dorrinia.android.robohome.BaseApplication
import kotlin.system.exitProcess

class LanguageSettings : BaseViewModel() {
    var language = LocaleManager.getInstance(BaseApplication.globalContext).getLanguage()

    val languages: ArrayList<LocaleManager.Language>
        get() = SupportedLanguages().getLanguages()

    override fun onCleared() {

    }

    fun restartApp() {
        val context = BaseApplication.globalContext
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        // With no launch intent for the package, nothing restarts and the process keeps running.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
            exitProcess(0)
        }
    }

    fun saveLanguage() {
        LocaleManager.getInstance(BaseApplication.globalContext).setLanguage(language)
    }

}
