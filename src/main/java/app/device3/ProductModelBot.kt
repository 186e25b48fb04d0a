/*
 * Bot-series model enum with a single entry, which reports type VACUUM and generation GEN_TWO.
 */
package app.device3

/**
 * Bot-series vacuum products.
 */
enum class ProductModelBot(override val code: Int) : ProductModel {
    T_Bot1(0x200);

    override val type get() = DeviceType.VACUUM

    val value: Int
        get() = code

    val generation get() = HardwareGeneration.GEN_TWO

    companion object {
        /**
         * Searches only this enum's entries, so code 0x200 resolves to T_Bot1 here even though
         * other model enums use the same code. An unknown code gives null.
         */
        fun fromCode(code: Int): ProductModelBot? {
            return entries.find { it.value == code }
        }
    }
}
