/*
 * Maps lowercase color names to device colors; a null or unknown name falls back to WHITE.
 */
package app.device3

enum class DeviceColor(val colorName: String) {
  WHITE("white"),
  BLACK("black"),
  GOLD("gold"),
  SILVER("silver");
  companion object {
    fun fromName(colorName: String?): DeviceColor {
      return when (colorName) {
        WHITE.colorName -> WHITE
        BLACK.colorName -> BLACK
        GOLD.colorName -> GOLD
        SILVER.colorName -> SILVER
        else -> {
          WHITE
        }
      }
    }
  }
}
