/*
 * Lists LBPV vacuum models with their codes, maps a code back to a model and groups models into
 * hardware generations. Codes are unique here, but 512 and 528 also appear in Z70Model and
 * KaModel, so the enum type decides which model a code means.
 */
package app.device3

enum class LbpvModel(override val code: Int) : ProductModel {
    LBPVCN1(258),
    LBPVCN1_JDJX(272),
    LBPVEN1(288),
    LBPVEU1(304),
    LBPVCN1S(263),
    LBPVCN2(512),
    LBPVEN2(528),
    LBPVEU2(544),
    LBPVCN2C(524),
    LBPVCN2D(525),
    LBPVCN3(768);

    override val type: DeviceType = DeviceType.VACUUM

    companion object {
        // Every declared model is resolved from its code here.
        fun fromCode(value: Int): LbpvModel? =
            when (value) {
                LBPVCN1.codeValue -> LBPVCN1
                LBPVCN1_JDJX.codeValue -> LBPVCN1_JDJX
                LBPVEN1.codeValue -> LBPVEN1
                LBPVEU1.codeValue -> LBPVEU1
                LBPVCN1S.codeValue -> LBPVCN1S
                LBPVCN2.codeValue -> LBPVCN2
                LBPVEN2.codeValue -> LBPVEN2
                LBPVEU2.codeValue -> LBPVEU2
                LBPVCN2C.codeValue -> LBPVCN2C
                LBPVCN2D.codeValue -> LBPVCN2D
                LBPVCN3.codeValue -> LBPVCN3
                else -> null
            }
    }

    val codeValue: Int
        get() = code

    val generation: HardwareGeneration
        get() = when (this) {
            // This when has no else, so a new entry fails to compile until it gets a generation.
            // fromCode, by contrast, returns null for a new entry until a branch is added.
            LBPVCN1, LBPVCN1_JDJX, LBPVEN1, LBPVEU1 -> HardwareGeneration.GEN_ONE
            LBPVCN1S -> HardwareGeneration.GEN_ONE_S
            LBPVCN2, LBPVEN2, LBPVEU2, LBPVCN2C, LBPVCN2D, LBPVCN3 -> HardwareGeneration.GEN_TWO
        }
}
