/*
 * Maps numeric sweep direction codes 0 to 2 to enum values.
 */
package app.mqtt.model

enum class SweepDirection(val code: Int) {

	HORIZONTAL(0),
	VERTICAL(1),
	NET(2);

	companion object Factory {

		/**
		 * Cached because values() allocates a new array on each call.
		 */
		private val VALUES = values()

		fun fromCode(code: Int): SweepDirection? {
			for (value in VALUES) {
				if (value.code == code) {
					return value
				}
			}

			return null
		}

	}

}
