/*
 * Maps stored integer codes to area units; any unknown code falls back to UNIT_METER.
 */
package alexa

enum class AreaUnit (val value : Int) {
    UNIT_METER(1),
    UNIT_FEET(2);

    companion object {

        fun fromValue(value : Int) : AreaUnit {
            for(s in AreaUnit.values()) {
                if (s.value == value) {
                   return s
                }
            }
            return UNIT_METER;
        }
    }
}
