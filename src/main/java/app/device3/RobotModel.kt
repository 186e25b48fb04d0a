/*
 * Robot models as ProductModel entries; CLEAROBO3 has code 0x110, type VACUUM and generation
 * GEN_ONE_S.
 */
package app.device3

enum class RobotModel(val modelId: Int) : ProductModel {
    CLEAROBO3(0x110);

    override val type: DeviceType get() = DeviceType.VACUUM

    override val code: Int get() = modelId

    val generation: HardwareGeneration
        get() = HardwareGeneration.GEN_ONE_S


    companion object {

        fun fromCode(int: Int) : RobotModel? {
            // Returns null for any code other than 0x110.
            return when (int) {
                CLEAROBO3.modelId -> CLEAROBO3


                else -> null
            }
        }
    }

}
