/*
 * Hardware generations that a product model can report.
 */
package app.device3

enum class HardwareGeneration {
    GEN_ONE,
    GEN_ONE_S,
    GEN_TWO,
}
