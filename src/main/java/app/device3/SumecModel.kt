/*
 * Maps Sumec model codes to constants. findByCode scans values() and returns the first match or
 * null, so findByCode(0x201) gives R5_BK_2. Both models report VACUUM and GEN_TWO.
 */
package app.device3

enum class SumecModel(override val code: Int): ProductModel
{
    R5_BK(0x200),
    R5_BK_2(0x201);

    companion object SumecModelCompanion
    {
        fun findByCode(code: Int): SumecModel?
        {
            return values().firstOrNull { x -> x.getCodeValue() == code }
        }
    }

    override val type: DeviceType get()
    {
        return DeviceType.VACUUM
    }

    fun getCodeValue(): Int
    {
        return this.code
    }

    fun getGeneration(): HardwareGeneration
    {
        return HardwareGeneration.GEN_TWO
    }
}
