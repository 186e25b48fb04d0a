/*
 * Wi-Fi bands: 2.4 GHz, 5 GHz, or UNKNOWN.
 */
package app.device3

enum class WifiBand { TYPE_2_4_G, TYPE_5_G, UNKNOWN }
