package app.mqtt.model

/**
 * The codes are wire values, and an unknown code yields null.
 */
enum class FanMode(val code: Int) {

	NORMAL(0),
	SILENCE(1),
	HIGH(2),
	FULL(3),
	INHERIT(4);

	companion object Factory {

		// Callers reach the companion as FACTORY, also through the SweepFanMode and MopMode aliases.
		val FACTORY: Factory get() = this

		private val VALUES = values()

		fun fromCode(code: Int): FanMode? {
			for (value in VALUES) {
				if (value.code == code) {
					return value
				}
			}

			return null
		}

	}

}
