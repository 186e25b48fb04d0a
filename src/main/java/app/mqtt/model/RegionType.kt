/*
 * Maps each region kind to the integer code used in JSON; findByCode scans the cached values and
 * returns null for an unknown code.
 */
package app.mqtt.model

enum class RegionType(val code: Int) {
    SWEEP(0),
    FORBIDDEN(1),
    MOP_FORBIDDEN(2);

    companion object {
        private val all = values()

        fun findByCode(code: Int): RegionType? {
            for (type in all) {
                if (type.code == code) {
                    return type
                }
            }

            return null
        }
    }
}
