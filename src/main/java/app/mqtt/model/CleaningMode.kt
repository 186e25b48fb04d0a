package app.mqtt.model

/**
 * A smart area's cleaning strategy, the "clean_mode" wire code of SMART_AREA_MODE (102).
 */
enum class CleaningMode(val code: Int) {

	VACUUM_MODE(0),
	MOP_AND_VACUUM(1);

	companion object factory {

		fun fromCode(code: Int): CleaningMode? = values().firstOrNull { it.code == code }

	}

}
