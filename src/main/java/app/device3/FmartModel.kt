package app.device3

/**
 * Single model, always VACUUM. There is no findByCode, so getGeneration returns null for FMART.
 */
enum class FmartModel(private val code: Int): ProductModel
{
    FM350(0x015e);

    companion object FmartModelCompanion
    {

    }

    override fun getCode(): Int
    {
        return this.code
    }

    override fun getType(): DeviceType
    {
        return DeviceType.VACUUM
    }
}
