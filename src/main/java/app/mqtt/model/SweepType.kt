/*
 * Maps cleaning type codes to enum values: 0 is sweeping and 1 is mopping.
 */
package app.mqtt.model

enum class SweepType(val code: Int) {

    SWEEP(0),
    MOP(1);

    companion object Factory {

        private val VALUES = values()

        /**
         * Codes other than 0 or 1 return null.
         */
        fun fromCode(code: Int): SweepType? {
            for (value in VALUES) {
                if (value.code == code) {
                    return value
                }
            }

            return null
        }

    }
}
