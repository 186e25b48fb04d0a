/*
 * The single SDP model, code 4096; it has no fromCode lookup.
 */
package app.device3

enum class SnowmanModel(override val code: Int) : ProductModel {
    SNOWMAN(4096);

    override val type: DeviceType = DeviceType.SDP

    companion object
}
