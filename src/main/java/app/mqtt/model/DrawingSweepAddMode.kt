package app.mqtt.model

/**
 * How a drawn path joins what the robot holds: CREATE starts new tracks, INSERT continues the
 * last one. The codes are the "add_mode" wire values of commands 70 and reports 30.
 */
enum class DrawingSweepAddMode(val code: Int) {

	CREATE(0),
	INSERT(1);

	companion object factory {

		fun fromCode(code: Int): DrawingSweepAddMode? = values().firstOrNull { it.code == code }

	}

}
