/*
 * Maps the single product code 0x110 to a vacuum model of generation GEN_ONE_S, and fromCode
 * returns null for any other code.
 */
package app.device3

/**
 * Current supported [ProductModel] codes and its [HardwareGeneration].
 */
enum class VacuumSingleType(override val code: Int) : ProductModel {
    BRVC2200RW1_L64(0x110);

    override val type: DeviceType get() = DeviceType.VACUUM

    val generation: HardwareGeneration
        get() = when (this) {
            BRVC2200RW1_L64 -> HardwareGeneration.GEN_ONE_S
        }

    companion object {
        fun fromCode(code: Int) = when (code) {
            VacuumSingleType.BRVC2200RW1_L64.code -> VacuumSingleType.BRVC2200RW1_L64
            else -> null
        }
    }
}
