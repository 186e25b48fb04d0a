package app.device3

/**
 * SDP_VRE reports VACUUM, not SDP. There is no findByCode, so getGeneration gives null for Dorrinia
 * devices.
 */
enum class DorriniaModel(override val code: Int): ProductModel
{
    SDP(0x1000),
    SDP2(0xdc11),
    SDP_MINI(0xdd11),
    SDP_VRE(0xde11),
    ZEUS(0x2e05),
    VACUUM(0xea11);

    companion object DorriniaModelCompanion
    {

    }

    override val type: DeviceType get()
    {
        // Exhaustive when, so any new constant must be given a type here.
        return when(this)
        {
            SDP, SDP2, SDP_MINI -> DeviceType.SDP
            SDP_VRE, VACUUM -> DeviceType.VACUUM
            ZEUS -> DeviceType.ZEUS
        }
    }
}
