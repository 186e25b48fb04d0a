/*
 * Lists the single Fmart model, code 0x015e, which always reports DeviceType.VACUUM.
 */
package app.device3

enum class FmartModel(override val code: Int): ProductModel
{
    FM350(0x015e);

    companion object FmartModelCompanion
    {

    }

    override val type: DeviceType get()
    {
        return DeviceType.VACUUM
    }
}
