package app.shortcut

import app.robot.LocaleManager
import com.dorrinia.android.robohome.BaseApplication

/**
 * Data class representing a shortcut action that can be executed on a device.
 *
 * @property deviceId Unique identifier of the target device (typically a UUID string)
 * @property deviceName Human-readable name of the device for display purposes
 * @property operation The type of operation to perform (start, stop, pause, resume)
 */
data class ShortcutAction(
    val deviceId: String,
    val deviceName: String?,
    val operation: ShortcutOperation
) {
    // compute string id by both device id and operation
    val actionId: String = "${deviceId}:${operation}"

    // compute label
    val label: String = "$operation $deviceName"

    /**
     * Generates a localized title for the shortcut based on the current language.
     * Different languages have different grammar structures, so each language has its own template.
     *
     * @return A localized string describing the action (e.g., "Set Robot to START" in English)
     */
    fun localizedTitle(): String {
        // The language is read on every call, so the title follows the current setting rather than
        // the one in effect when the action was built.
        val locale = LocaleManager.getInstance(BaseApplication.globalContext).getLanguage()
        return when (locale) {

            LocaleManager.Language.CHINESE -> "${operation}${deviceName}的清扫"

            LocaleManager.Language.GERMAN -> "$deviceName führt $operation aus"

            LocaleManager.Language.FRENCH -> "Configurer $deviceName pour $operation"

            LocaleManager.Language.ITALIAN -> "Configura $deviceName per $operation"

            LocaleManager.Language.SPANISH -> "Configurar  $deviceName para $operation"

            // default to english
            else -> "Set $deviceName to $operation"
        }
    }

    companion object {
        /**
         * Parses a shortcut ID string into a ShortcutAction object.
         *
         * @param actionId String in format "deviceId:operation" (e.g., "UUID:START")
         * @return ShortcutAction if parsing succeeds, null otherwise
         */
        fun parse(actionId: String): ShortcutAction? {
            if (!actionId.contains(":")) {
                return null
            }
            val parts = actionId.split(":")
            // A device id containing ':' splits into more than two parts and is rejected, so only
            // colon-free ids survive a round trip through actionId.
            if (parts.size != 2) {
                return null
            }
            // Only the length is checked: 36 characters, as in a hyphenated UUID, with no check of
            // the characters themselves.
            val deviceId = parts[0]
            val operation = parts[1]

            // check uuid first
            if (deviceId.length != 36) return null

            // check operation
            val parsedOperation = ShortcutOperation.fromValue(operation) ?: return null
            // The id carries no name, so a parsed action has a null deviceName and its label holds
            // the text "null".
            return ShortcutAction(deviceId, null, parsedOperation)
        }
    }
}
