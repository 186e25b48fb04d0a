package app.mqtt.model

/**
 * The robot's state as HELLO (16) and ROBOT_STATUS (22) report it: "p" is the code below.
 * OFFLINE, CONNECTING and ONLINE are set by the app from the link itself; the robot never sends
 * their negative codes.
 *
 * DeviceActivity's load-map check relies on this declaration order: REBOOTING..SPEECH_UPDATE_FAILED,
 * START..HOME_AND_CHARGING and ERROR allow loading a map.
 */
enum class RobotStatus(val code: Int) {

	OFFLINE(-1),
	CONNECTING(-2),
	ONLINE(-3),

	UNKNOWN(0),
	REBOOTING(1),
	SPEECH_UPDATE_FAILED(2),
	START(3),
	IDLE(4),
	CHARGING(5),
	BATTERY_FULL(6),
	HOME_AND_CHARGING(7),
	ERROR(8),
	CHARGING_FOR_SWEEP(9),
	BACK_TO_CHARGE(10),
	BACK_HOME(11),
	BACK_HOME_PAUSED(12),
	SWEEPING(13),
	SWEEPING_PAUSED(14),
	SWEEP_SPOT(15),
	SWEEP_SPOT_PAUSED(16),
	REGION_SWEEP(17),
	REGION_SWEEP_PAUSED(18),
	DRAWING_SWEEP(19),
	DRAWING_SWEEP_PAUSED(20),
	SMART_SWEEP(21),
	SMART_SWEEP_PAUSE(22),
	AUTO_EXPLORING(23),
	AUTO_EXPLORING_PAUSED(24),
	EDGE_SWEEPING(25),
	EDGE_SWEEPING_PAUSED(26),
	RECOVER_LOCALIZATION(27),
	MANUAL_MOVE(28),
	FIRMWARE_UPDATING(29),
	SPEECH_UPDATING(30);

	companion object factory {

		private val VALUES = values()

		/**
		 * An unknown code yields null.
		 */
		fun fromCode(code: Int): RobotStatus? {
			for (value in VALUES) {
				if (value.code == code) {
					return value
				}
			}

			return null
		}

	}

}
