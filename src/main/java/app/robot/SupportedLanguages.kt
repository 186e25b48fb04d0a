/*
 * Keeps a fixed list of the languages the app offers and chooses a default by matching the system
 * locale's language code against it.
 */
package app.robot

import java.util.Locale

class SupportedLanguages {
    private val languages = arrayListOf(
        LocaleManager.Language.CHINESE,
        LocaleManager.Language.CROATIAN,
        LocaleManager.Language.CZECH,
        LocaleManager.Language.ENGLISH,
        LocaleManager.Language.FRENCH,
        LocaleManager.Language.GERMAN,
        LocaleManager.Language.GREEK,
        LocaleManager.Language.HUNGARIAN,
        LocaleManager.Language.ITALIAN,
        LocaleManager.Language.JAPANESE,
        LocaleManager.Language.KOREAN,
        LocaleManager.Language.POLISH,
        LocaleManager.Language.ROMANIAN,
        LocaleManager.Language.SLOVAK,
        LocaleManager.Language.SLOVENIAN,
        LocaleManager.Language.SPANISH,
        LocaleManager.Language.THAI
    )

    /**
     * Returns the internal list itself, so any change a caller makes alters what later calls,
     * including getDefaultLanguage, see.
     */
    fun getLanguages(): ArrayList<LocaleManager.Language> {
        return languages
    }

    // Picks the language matching the system locale, falling back to English.
    fun getDefaultLanguage(): LocaleManager.Language {
        val locale = Locale.getDefault()

        // Only the language code is compared, so regional variants of a listed language still
        // match it; the first match in list order wins.
        return languages.firstOrNull { it.locale.language == locale.language }
            ?: LocaleManager.Language.ENGLISH
    }
}
