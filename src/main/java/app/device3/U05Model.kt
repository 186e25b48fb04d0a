/*
 * The single SDP model U05, code 5; it has no fromCode lookup.
 */
package app.device3

enum class U05Model(override val code: Int) : ProductModel {
    U05(5);

    override val type: DeviceType = DeviceType.SDP

    companion object
}
