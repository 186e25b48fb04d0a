package app.shortcut

import k0.h_2

/**
 * Extension function to convert a shortcut to our custom ShortcutAction.
 *
 * @return ShortcutAction parsed from the shortcut ID
 */
fun h_2.toShortcutAction(): ShortcutAction? {
    // Returns null when the shortcut id is not of the form "deviceId:OPERATION".
    return ShortcutAction.parse(id)
}
