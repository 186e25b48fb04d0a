/*
 * Lists the single Goertek model, code 0xbd10, which always reports DeviceType.SDP.
 */
package app.device3

enum class GoertekModel(override val code: Int): ProductModel
{
    BD100(0xbd10);

    companion object GoertekModelCompanion
    {

    }

    override val type: DeviceType get()
    {
        return DeviceType.SDP
    }
}
