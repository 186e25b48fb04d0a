/*
 * Holds a device model id, type and optional image, exposing the id as the ProductModel code.
 * Equality and hashing use the id, type and image.
 */
package app.device3

class DeviceModelData(
    private val modelId: Int,
    override val type: DeviceType,
    var image: DeviceImage? = null
) : ProductModel {
  /**
   * Not part of equals, hashCode or toString, so models differing only in per-color images compare
   * equal.
   */
  var imagesByColor: Map<DeviceColor, DeviceImage>? = null

  override val code: Int
    get() {
      return modelId
    }

  val modelIdValue: Int
    get() {
      return modelId
    }

  val typeValue: DeviceType
    get() {
      return type
    }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DeviceModelData) return false

    if (modelId != other.modelId) return false
    if (type != other.type) return false
    if (image != other.image) return false
    return true
  }

  /**
   * Combines the same three fields as equals with the usual 31 multiplier, using 0 for a missing
   * image.
   */
  override fun hashCode(): Int {
    var result = modelId
    result = 31 * result + type.hashCode()
    result = 31 * result + (image?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "DeviceModelData(model=$modelId, type=$type, image=$image)"
  }
}
