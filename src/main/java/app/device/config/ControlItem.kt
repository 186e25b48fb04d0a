/*
 * Defines a closed set of singleton control buttons. Each one pairs a drawable icon resource with
 * a string title resource and can be used wherever a ButtonKey is expected. Most entries are fixed
 * add, delete or edit actions. The wind speed and mop mode entries also carry maps from a FanMode
 * or MopMode value to a selected-style icon and label, so the resources for the current mode can
 * be looked up in place of the default pair given to the constructor.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import app.choice.ButtonKey
import app.mqtt.model.FanMode
import app.mqtt.model.MopMode

/**
 * The private constructor of a sealed class means only the objects nested below can be instances.
 * A when over ControlItem can therefore cover every case without an else branch.
 */
sealed class ControlItem private constructor(
    val iconRes: Int,
    val titleRes: Int
) : ButtonKey() {
    object RegionAddItem : ControlItem(R.mipmap.region_add_iv, R.string.activity_device_add_region)

    object RegionDeleteItem : ControlItem(R.mipmap.region_delete_iv, R.string.fragment_content_delete)

    object ForbiddenRegionAddItem : ControlItem(R.mipmap.forbidden_region_add_iv, R.string.activity_device_add_forbidden_region)

    object DrawSweepAddItem : ControlItem(R.mipmap.draw_sweep_add_iv, R.string.activity_device_add_draw_sweep)

    /**
     * The constructor pair equals the FanMode.NORMAL entries of both maps, so the default look
     * matches a NORMAL lookup. Looking up a mode that is absent from a map returns null, and
     * iconRes and titleRes then remain as the default.
     */
    object WindSpeedModeItem : ControlItem(R.mipmap.wind_speed_standard_normal_selected, R.string.activity_device_button_mode_normal) {
        /**
         * Read-only maps, built once when the object is first initialised.
         */
        val iconMap = mapOf(
            FanMode.SILENCE to R.mipmap.wind_speed_silence_normal_selected,
            FanMode.NORMAL to R.mipmap.wind_speed_standard_normal_selected,
            FanMode.HIGH to R.mipmap.wind_speed_strong_normal_selected,
            FanMode.FULL to R.mipmap.wind_speed_full_selected
        )
        val labelMap = mapOf(
            FanMode.SILENCE to R.string.activity_device_button_mode_silence,
            FanMode.NORMAL to R.string.activity_device_button_mode_normal,
            FanMode.HIGH to R.string.activity_device_button_mode_high,
            FanMode.FULL to R.string.activity_device_button_mode_full
        )
    }

    /**
     * Same scheme as WindSpeedModeItem over five MopMode values. NORMAL again matches the
     * constructor pair, so iconMap[MopMode.NORMAL] equals iconRes.
     */
    object MopModeItem : ControlItem(
        R.mipmap.activity_device_mop_mode_normal_selected_icon,
        R.string.activity_device_button_mop_mode_normal
    ) {
        val iconMap = mapOf(
            MopMode.NONE to R.mipmap.activity_device_mop_mode_none_selected_icon,
            MopMode.SLOW to R.mipmap.activity_device_mop_mode_slow_selected_icon,
            MopMode.NORMAL to R.mipmap.activity_device_mop_mode_normal_selected_icon,
            MopMode.FAST to R.mipmap.activity_device_mop_mode_fast_selected_icon,
            MopMode.MAX to R.mipmap.activity_device_mop_mode_max_selected_icon
        )
        val labelMap = mapOf(
            MopMode.NONE to R.string.activity_device_button_mop_mode_none,
            MopMode.SLOW to R.string.activity_device_button_mop_mode_slow,
            MopMode.NORMAL to R.string.activity_device_button_mop_mode_normal,
            MopMode.FAST to R.string.activity_device_button_mop_mode_fast,
            MopMode.MAX to R.string.activity_device_button_mop_mode_max
        )
    }

    object VirtualWallAddItem : ControlItem(R.mipmap.vwall_add_iv, R.string.activity_device_add_vwall)

    object SmartPartitionAddItem : ControlItem(R.mipmap.activity_device_smart_partition_add, R.string.activity_device_smart_partition_add)

    object SpotCleanAddItem : ControlItem(R.mipmap.spot_add_iv, R.string.activity_device_button_spot_clean)

    /**
     * The smart partition edit, property, refresh and name entries carry only a fixed icon and
     * title, with no per-mode maps.
     */
    object SmartPartitionEditItem : ControlItem(
        R.mipmap.app2_widget_vacuum_feature_confirmation_edit_smart_partition,
        R.string.activity_device_smart_partition_edit
    )

    object SmartPartitionEditPropertyItem : ControlItem(
        R.mipmap.activity_device_smart_partition_set_icon,
        R.string.activity_device_smart_partition_edit_property
    )

    object SmartPartitionRefreshItem : ControlItem(
        R.mipmap.activity_device_smart_partition_refresh,
        R.string.activity_device_smart_partition_refresh
    )

    object SmartPartitionEditNameItem : ControlItem(
        R.mipmap.activity_device_smart_partition_name,
        R.string.activity_device_smart_partition_edit_name
    )
}
