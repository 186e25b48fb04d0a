/*
 * Maps the Tesla model codes 0x110 and 0x200 to IQ500 and IQ600, and findByCode returns the first
 * matching constant or null. Both report VACUUM, but IQ500 is GEN_ONE_S while IQ600 is GEN_TWO.
 */
package app.device3

enum class TeslaModel(override val code: Int): ProductModel
{
    IQ500(0x110),
    IQ600(0x200);

    companion object TeslaModelCompanion
    {
        fun findByCode(code: Int): TeslaModel?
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
        return when(this)
        {
            IQ500 -> HardwareGeneration.GEN_ONE_S
            IQ600 -> HardwareGeneration.GEN_TWO
        }
    }
}
