/*
 * Ties each manufacturer to an integer code, and fromCode maps a code back to its entry.
 */
package app.device3

enum class Manufacturer(public val code: Int) {
    UNDEFINED(0x0000),

    DORRINIA_TEST(-1),
    /**
     * 256 - 1 gives 255, i.e. 0xFF.
     */
    DORRINIA(256 - 1),

    CANBOT(0x61),
    CSJ(0xC518),
    FMART(0xF3A7),
    YH(0x1487),
    GOERTEK(0x609E),
    TALDABEX(0x13B7),
    BLITZWOLF(0x4257),
    TESLA(0x5445),
    OPOVE(0x5346),
    BEBOT(0x4173),
    TOCMOC(0x474D),
    ZOOZEE(0x5A5A),
    SUMEC(0x414D),
    KAYKYA(0x4B42),
    TAKEONE(0x544F),
    TRISA(0x5453),
    WAYZ(0x575A),
    ZELMER(0x5A4D);

    companion object {
        fun fromCode(id: Int): Manufacturer {
            // Linear search where the first match wins; an unknown code such as 0x1234 yields
            // UNDEFINED instead of null.
            return values().find { it.code == id } ?: UNDEFINED
        }
    }
}
