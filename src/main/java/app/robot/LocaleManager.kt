/*
 * Keeps the app's chosen language. The singleton reads it once, at creation, from the
 * SharedPreferences file and key "CURRENT_LANGUAGE", and uses SupportedLanguages' default when
 * nothing is stored. setLanguage writes the code back, sets the JVM default Locale and updates the
 * value in memory. wrapContext applies the current value to a Context.
 */
package app.robot

import android.content.Context
import android.os.Build
import com.dorrinia.android.robohome.BaseApplication
import java.util.Locale

/**
 * Singleton for fetching the current configured language for the app.
 */
class LocaleManager private constructor(context: Context) {
    /**
     * Each entry carries a Locale built from its code; locale.language is what gets stored and
     * matched.
     */
    enum class Language(val locale: Locale) {

        CHINESE(Locale("zh")),
        ENGLISH(Locale("en")),
        CZECH(Locale("cs")),
        FRENCH(Locale("fr")),
        /**
         * Locale lowercases the language code, so this is stored and matched as "de".
         */
        GERMAN(Locale("DE")),
        ITALIAN(Locale("it")),
        JAPANESE(Locale("ja")),
        KOREAN(Locale("ko")),
        SPANISH(Locale("es")),
        POLISH(Locale("pl")),
        GREEK(Locale("el")),
        CROATIAN(Locale("hr")),
        HUNGARIAN(Locale("hu")),
        ROMANIAN(Locale("ro")),
        SLOVAK(Locale("sk")),
        SLOVENIAN(Locale("sl")),
        THAI(Locale("th"));

        companion object {

            /**
             * Find the corresponding `Language` for the given language code
             * ([Locale.getLanguage]). If the language cannot be found, fallback to English.
             */
            fun fromLanguageCode(lang: String): Language = when (lang) {
                // ENGLISH has no branch of its own: "en", like any unknown code such as "pt",
                // reaches the else branch.
                CHINESE.locale.language -> CHINESE
                CZECH.locale.language -> CZECH
                FRENCH.locale.language -> FRENCH
                GERMAN.locale.language -> GERMAN
                ITALIAN.locale.language -> ITALIAN
                JAPANESE.locale.language -> JAPANESE
                KOREAN.locale.language -> KOREAN
                SPANISH.locale.language -> SPANISH
                POLISH.locale.language -> POLISH
                GREEK.locale.language -> GREEK
                CROATIAN.locale.language -> CROATIAN
                HUNGARIAN.locale.language -> HUNGARIAN
                ROMANIAN.locale.language -> ROMANIAN
                SLOVAK.locale.language -> SLOVAK
                SLOVENIAN.locale.language -> SLOVENIAN
                THAI.locale.language -> THAI
                else -> ENGLISH
            }
        }
    }

    /**
     * Java callers see the getter and setter as languageValue and languageAssign; the setter stays
     * private.
     */
    @get:JvmName("languageValue")
    @set:JvmName("languageAssign")
    var language: Language
        private set

    // The same language under the other name its callers read.
    val language2: Language
        get() = language

    init {
        // A stored "fr" gives FRENCH, and no stored key gives the default. A stored code that is
        // not listed gives ENGLISH, not the default.
        language = context.getSharedPreferences("CURRENT_LANGUAGE", Context.MODE_PRIVATE)
            .getString("CURRENT_LANGUAGE", null)?.let {
                Language.fromLanguageCode(it)
            } ?: SupportedLanguages().getDefaultLanguage()
    }

    /**
     * Wrap the given context by overriding the default language with the app's
     * currently selected language.
     */
    fun wrapContext(context: Context): Context = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
        // Above API 24, a new context built from the configuration carrying the locale is
        // returned.
        val config = context.resources.configuration
        config.setLocale(language.locale)
        context.createConfigurationContext(config)
    } else {
        // On API 24 and below, the given context's resources are updated in place and that same
        // context is returned.
        val config = context.resources.configuration
        config.locale = language.locale
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        context
    }

    fun getLanguage(): Language {
        return language
    }

    fun setLanguage(language: Language) {
        // apply() writes asynchronously, but the field is set at the end of this method, so
        // getLanguage returns the new value at once. Contexts that were already wrapped keep the
        // old locale.
        val prefs = BaseApplication.globalContext.getSharedPreferences("CURRENT_LANGUAGE", Context.MODE_PRIVATE)
        prefs.edit().apply {
            putString("CURRENT_LANGUAGE", language.locale.language)
            apply()
        }
        Locale.setDefault(language.locale)
        this.language = language
    }

    companion object {
        private var instance: LocaleManager? = null

        /**
         * The first call's context builds the instance, and later calls ignore theirs; the second
         * null check inside the lock stops two threads from both creating one.
         */
        fun getInstance(context: Context): LocaleManager {
            return instance ?: synchronized(this) {
                instance ?: createInstance(context)
            }
        }

        private fun createInstance(context: Context): LocaleManager {
            return LocaleManager(context).also {
                instance = it
            }
        }
    }
}
