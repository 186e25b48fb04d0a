/*
 * Two vacuum models with codes; fromCode scans them linearly, null if unknown, and every model
 * reports GEN_TWO.
 */
package app.device3

enum class KaModel(override val code: Int) : ProductModel {
    KA300(560),
    KA200_PRO(528);

    override val type: DeviceType = DeviceType.VACUUM

    companion object {
        fun fromCode(value: Int): KaModel? =
            values().firstOrNull { it.code == value }
    }

    val codeValue: Int
        get() = code

    val generation: HardwareGeneration
        get() = HardwareGeneration.GEN_TWO
}
