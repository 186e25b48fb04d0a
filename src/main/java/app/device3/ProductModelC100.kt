/*
 * C-series model enum with a single entry, which reports type VACUUM and generation GEN_TWO.
 */
package app.device3

/**
 * C-series vacuum products.
 */
enum class ProductModelC100(override val code: Int) : ProductModel {
    C100_L(0x100);

    override val type get() = DeviceType.VACUUM

    val value: Int
        get() = code

    val generation get() = HardwareGeneration.GEN_TWO

    companion object {
        /**
         * Linear search of this enum only; for example, 0x100 gives C100_L and any other code
         * gives null.
         */
        fun fromCode(code: Int): ProductModelC100? {
            return entries.find { it.value == code }
        }
    }
}
