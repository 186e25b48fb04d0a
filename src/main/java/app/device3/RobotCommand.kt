/*
 * Names robot commands, each paired with a lowercase string, and maps such strings back to
 * commands by a linear, case-insensitive search.
 */
package app.device3

import java.util.Locale

/**
 * The strings are all distinct, so fromValue finds at most one match.
 */
enum class RobotCommand(val value: String) {
    SPOT_CLEAN("spot_clean"),
    VIRTUAL_WALL("virtual_wall"),
    FORBIDDEN_AREA("forbidden_area"),
    SWEEP_AREA("sweep_area"),
    DRAW_SWEEP("draw_sweep"),
    FAN_MODE("fan_mode"),
    SWEEP_DIRECTION("sweep_direction"),
    LOAD_MAP("load_map"),
    SCHEDULE_CLEAN("schedule_clean"),
    DO_NOT_DISTURB("do_not_disturb"),
    KID_MODE("kid_mode"),
    CARPET_BOOST("carpet_boost"),
    CLEAN_PARTITION("clean_partition"),
    CLEAR_MAP("clear_map"),
    VOICE_CHANGE("voice_change"),
    VOICE_VOLUME("voice_volume"),
    WATER_BOX_1("water_box_1"),
    WATER_BOX_2("water_box_2"),
    SMART_PARTITION("smart_partition"),
    SUPPORT_5G_WIFI("support_5g_wifi"),
    GOOGLE_HOME("google_home"),
    AUTO_EXPLORE("auto_explore"),
    EDGE_SWEEP("edge_sweep");

    companion object {
        /**
         * Matching ignores case independently of locale, so "Kid_Mode" gives KID_MODE. Unknown
         * strings give null.
         */
        fun fromValue(s: String): RobotCommand? =
            values().firstOrNull {
                // Both sides are lowercased on every call. The stored strings are already
                // lowercase, so only the input's case is affected.
                it.value.lowercase(Locale.ROOT) == s.lowercase(Locale.ROOT)
            }
    }
}
