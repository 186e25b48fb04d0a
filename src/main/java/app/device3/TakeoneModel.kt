/*
 * Holds the one Takeone model, S8, with code 0x200. findByCode returns S8 for 0x200 and null
 * otherwise, and S8 reports VACUUM and GEN_TWO.
 */
package app.device3

enum class TakeoneModel(override val code: Int): ProductModel
{
    S8(0x200);

    companion object TakeoneModelCompanion
    {
        fun findByCode(code: Int): TakeoneModel?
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
