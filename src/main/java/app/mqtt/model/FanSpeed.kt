package app.mqtt.model

/**
 * INHERIT is 5 here but 4 in FanMode, so the two must not be mixed.
 */
enum class FanSpeed(val code: Int) {

    NONE(0),
    SLOW(1),
    NORMAL(2),
    FAST(3),
    MAX(4),
    INHERIT(5);

    companion object Factory {

        // Callers reach the companion as FACTORY, also through the SweepFanMode and MopMode aliases.
        val FACTORY: Factory get() = this

        private val VALUES = values()

        fun fromCode(code: Int): FanSpeed? {
            for (value in VALUES) {
                if (value.code == code) {
                    return value
                }
            }

            return null
        }

    }
}
