package app.shortcut

import androidx.core.content.pm.ShortcutInfoCompat

/**
 * Extension function to convert a shortcut to our custom ShortcutAction.
 *
 * @return ShortcutAction parsed from the shortcut ID
 */
fun ShortcutInfoCompat.toShortcutAction(): ShortcutAction? {
    // Returns null when the shortcut id is not of the form "deviceId:OPERATION".
    return ShortcutAction.parse(id)
}
