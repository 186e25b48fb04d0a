/*
 * T-series models T3, T1 and T2 with codes 0x200 to 0x202. All of them report type VACUUM and
 * generation GEN_TWO.
 */
package app.device3

/**
 * T-series: vacuum cleaner products.
 */
enum class ProductModelT(override val code: Int) : ProductModel {
    T3(0x200),
    T1(0x201),
    T2(0x202);

    override val type get() = DeviceType.VACUUM

    val value: Int
        get() = code

    val generation get() = HardwareGeneration.GEN_TWO

    companion object {
        /**
         * For example, 0x201 gives T1 and 0x203 gives null. Codes are unique within this enum, so
         * there is at most one match.
         */
        fun fromCode(code: Int): ProductModelT? {
            return entries.find { it.value == code }
        }
    }
}
