/*
 * Maps the codes 0x100 and 0x110 to two vacuum models of generations GEN_ONE and GEN_ONE_S.
 * fromCode performs the reverse lookup and yields null for unknown codes.
 */
package app.device3

/**
 * Current supported [ProductModel] codes and its [HardwareGeneration].
 */
enum class VacuumWaveType(override val code: Int) : ProductModel {
    BW_VC1(0x100),
    BW_VC2(0x110);

    override val type: DeviceType get() = DeviceType.VACUUM

    val generation: HardwareGeneration
        get() = when (this) {
            BW_VC1 -> HardwareGeneration.GEN_ONE
            BW_VC2 -> HardwareGeneration.GEN_ONE_S
        }

    companion object {
        fun fromCode(code: Int) = when (code) {
            VacuumWaveType.BW_VC1.code -> VacuumWaveType.BW_VC1
            VacuumWaveType.BW_VC2.code -> VacuumWaveType.BW_VC2
            else -> null
        }
    }
}
