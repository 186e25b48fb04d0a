/*
 * Maps each dyeing-map MQTT command to its wire text. fromValue does the reverse lookup by exact
 * match and returns null for any unknown text.
 */
package app.mqtt.model

enum class DyeingMapCommand(val commandText: String) {
    ENABLE_DYEING_MAP("open"), DISABLE_DYEING_MAP("close"), REQUIRE_DYEING_MAP_DATA("require"),
    QUERY_DYEING_MAP_STATE("query"), UPDATE_SMART_DOORS("update_smart_doors"), CALC_DYEING_MAP("calc"),
    START_SMART_SWEEP("start_smart_sweep"), QUERY_SMART_DOORS("query_smart_doors"),
    GET_SMART_SWEEP_INFO("get_smart_sweep_info");

    companion object {
        fun fromValue(value: String): DyeingMapCommand? = entries.firstOrNull { it.commandText == value }
    }
}
