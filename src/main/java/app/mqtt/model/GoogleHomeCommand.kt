/*
 * Maps the wire strings of Google Home service commands to enum values and back.
 */
package app.mqtt.model

enum class GoogleHomeCommand(

	val value: String

) {

	SYNC_GOOGLE_HOME("google_home_sync"),

	GET_GOOGLE_HOME("google_home_get"),

	ENABLE_GOOGLE_HOME("google_home_enable"),

	DISABLE_GOOGLE_HOME("google_home_disable");

	companion object Factory {

		/**
		 * Scans every constant for an exact, case-sensitive match, and returns null when nothing
		 * matches.
		 */
		fun fromValue(value: String): GoogleHomeCommand? {
			for (command in values()) {
				if (command.value == value) {
					return command
				}
			}

			return null
		}

	}

}
