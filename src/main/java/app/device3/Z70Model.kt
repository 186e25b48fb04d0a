/*
 * The single Z70 vacuum model, code 512. fromCode returns it only for 512 and null otherwise, and
 * its generation is always GEN_TWO.
 */
package app.device3

enum class Z70Model(override val code: Int) : ProductModel {
    Z70(512);

    override val type: DeviceType = DeviceType.VACUUM

    companion object {
        fun fromCode(value: Int): Z70Model? =
            values().firstOrNull { it.code == value }
    }

    val codeValue: Int
        get() = code

    val generation: HardwareGeneration
        get() = HardwareGeneration.GEN_TWO
}
