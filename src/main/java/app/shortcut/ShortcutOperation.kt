package app.shortcut

import ai.taldabex.android.vacuum.R

/**
 * Enum representing the operations that can be performed on a robot device.
 */
enum class ShortcutOperation {
    /**
     * actionId embeds these names and fromValue matches them, so renaming a constant makes
     * existing shortcut ids unparseable.
     */
    START,
    STOP,
    PAUSE,
    RESUME
    ;

    /**
     * Returns the resource ID of the icon associated with this operation.
     * Each operation has a unique icon for visual identification.
     */
    fun getIconRes(): Int {
        return when (this) {
            START -> R.mipmap.activity_google_assistant_start
            STOP -> R.mipmap.activity_google_assistant_stop
            PAUSE -> R.mipmap.activity_google_assistant_pause
            RESUME -> R.mipmap.activity_google_assistant_resume
        }
    }

    /**
     * Priority given to the shortcut of this operation:
     * - START (0)
     * - STOP (1)
     * - PAUSE (2)
     * - RESUME (3)
     */
    fun getPriority(): Int {
        // These values equal the ordinals, so keep them in step if the constants are reordered.
        return when (this) {
            START -> 0
            STOP -> 1
            PAUSE -> 2
            RESUME -> 3
        }
    }

    companion object ShortcutOperationParser {
        /**
         * Converts a string value to ShortcutOperation enum.
         * Used when parsing shortcut IDs.
         *
         * @param value String representation of the operation (e.g., "START")
         * @return The matching ShortcutOperation, or null if no match is found
         */
        fun fromValue(value: String): ShortcutOperation? {
            // The match is exact and case-sensitive, so "start" returns null.
            for (type in values()) {
                if (value == type.toString()) {
                    return type
                }
            }
            return null
        }
    }
}
