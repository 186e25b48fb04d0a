package app.device3

/**
 * BD100 is classed SDP, not VACUUM. There is no findByCode, so getGeneration returns null for
 * GOERTEK.
 */
enum class GoertekModel(private val code: Int): ProductModel
{
    BD100(0xbd10);

    companion object GoertekModelCompanion
    {

    }

    override fun getCode(): Int
    {
        return this.code
    }

    override fun getType(): DeviceType
    {
        return DeviceType.SDP
    }
}
