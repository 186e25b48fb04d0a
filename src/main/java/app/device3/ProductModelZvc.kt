/*
 * ZVC-series model enum with a single entry, which reports type VACUUM and generation GEN_TWO.
 */
package app.device3

/**
 * ZVC-series vacuum products.
 */
enum class ProductModelZvc(override val code: Int) : ProductModel {
    ZVC4050R(0x200);

    override val type get() = DeviceType.VACUUM

    val value: Int
        get() = code

    val generation get() = HardwareGeneration.GEN_TWO

    companion object {
        /**
         * Only this enum is searched, so 0x200 maps to ZVC4050R here whatever other enums use the
         * same code.
         */
        fun fromCode(code: Int): ProductModelZvc? {
            return entries.find { it.value == code }
        }
    }
}
