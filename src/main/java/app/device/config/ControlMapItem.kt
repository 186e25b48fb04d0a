/*
 * Defines the closed set of singleton controls that show an icon and a title, some of which change
 * their look with device state. Each object passes a default icon and title plus two optional
 * maps. Null maps leave the defaults as the only resources, Boolean keys serve on/off switches,
 * and FanMode, MopMode or SweepDirection keys serve mode selectors. The maps are typed
 * HashMap<Any, Int>, so a lookup with a key of the wrong type still compiles and just returns
 * null. The entries are filled in each object's initializer, but the HashMap stays mutable through
 * the public fields.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import app.choice.ButtonKey
import app.mqtt.model.FanMode
import app.mqtt.model.MopMode
import app.mqtt.model.SweepDirection

/**
 * Control with an optional per-state icon map and label map; the keys are
 * Boolean for on/off switches and the mode enum for mode selectors.
 */
sealed class ControlMapItem private constructor(
    val iconRes: Int,
    val titleRes: Int,
    val iconMap: HashMap<Any, Int>?,
    val labelMap: HashMap<Any, Int>?
) : ButtonKey() {
    /** The item itself, for callers that reach the objects through instance. */
    val instance: ControlMapItem
        get() = this

    /**
     * RestrictedAreaItem through ManualControlItem pass null for both maps, so iconRes and
     * titleRes are the only resources they carry.
     */
    object RestrictedAreaItem : ControlMapItem(
        R.mipmap.forbidden_area_icon,
        R.string.activity_device_button_restricted_area,
        null,
        null
    )

    object VirtualWallItem : ControlMapItem(
        R.mipmap.v_wall_icon,
        R.string.activity_device_button_virtual_wall,
        null,
        null
    )

    object SpotCleanItem : ControlMapItem(R.mipmap.spot_icon, R.string.activity_device_control_button_spot_clean, null, null)

    object EdgeSweepItem : ControlMapItem(
        R.mipmap.activity_device_control_edge_sweep,
        R.string.activity_device_title_edge_sweep,
        null,
        null
    )

    object DrawSweepItem : ControlMapItem(R.mipmap.draw_sweep_icon, R.string.activity_device_button_drawing_sweep, null, null)

    object SmartPartitionItem : ControlMapItem(
        R.mipmap.activity_device_more_smart_partition_icon,
        R.string.activity_device_title_smart_partition,
        null,
        null
    )

    object RegionItem : ControlMapItem(R.mipmap.area_icon, R.string.fragment_edit_schedule_text_region, null, null)

    object ManualControlItem : ControlMapItem(
        R.mipmap.app2_widget_vacuum_manual_control,
        R.string.activity_device_manual_control_title,
        null,
        null
    )

    /**
     * The icon map is keyed on Boolean. True gives the open-lock icon and false gives the same
     * icon as the default, so the default matches the off state. The label map is null, so
     * titleRes is the only title.
     */
    object ChildLockItem : ControlMapItem(
        R.mipmap.child_lock_iv,
        R.string.activity_kid_mode_title,
        hashMapOf(
            true to R.mipmap.child_lock_open,
            false to R.mipmap.child_lock_iv
        ),
        null
    )

    /**
     * LoadMapItem, ScheduleItem and FindItem also have no maps.
     */
    object LoadMapItem : ControlMapItem(R.mipmap.load_map_iv, R.string.activity_device_setting_item_load_map, null, null)

    object ScheduleItem : ControlMapItem(R.mipmap.schedule_iv, R.string.fragment_schedule_task_title, null, null)

    object FindItem : ControlMapItem(
        R.mipmap.location_iv,
        R.string.activity_device_setting_item_detail_find,
        null,
        null
    )

    /**
     * The default pair equals the MopMode.NORMAL entries. The icons here are the plain style,
     * while ControlItem.MopModeItem uses the selected style for the same five modes.
     */
    object MopModeMapItem : ControlMapItem(
        R.mipmap.activity_device_mop_mode_normal_icon,
        R.string.activity_device_button_mop_mode_normal,
        hashMapOf(
            MopMode.NONE to R.mipmap.activity_device_mop_mode_none_icon,
            MopMode.SLOW to R.mipmap.activity_device_mop_mode_slow_icon,
            MopMode.NORMAL to R.mipmap.activity_device_mop_mode_normal_icon,
            MopMode.FAST to R.mipmap.activity_device_mop_mode_fast_icon,
            MopMode.MAX to R.mipmap.activity_device_mop_mode_max_icon
        ),
        hashMapOf(
            MopMode.NONE to R.string.activity_device_button_mop_mode_none,
            MopMode.SLOW to R.string.activity_device_button_mop_mode_slow,
            MopMode.NORMAL to R.string.activity_device_button_mop_mode_normal,
            MopMode.FAST to R.string.activity_device_button_mop_mode_fast,
            MopMode.MAX to R.string.activity_device_button_mop_mode_max
        )
    ) {
        // Unlike the inherited maps, this one is typed with MopMode keys, so lookups need a
        // MopMode. It supplies a third icon per mode for the disabled look, alongside the
        // inherited iconMap.
        val disabledIconMap: HashMap<MopMode, Int> = hashMapOf(
                MopMode.NONE to R.mipmap.app2_activity_vacuum_mop_mode_none_disabled,
                MopMode.SLOW to R.mipmap.app2_activity_vacuum_mop_mode_slow_disabled,
                MopMode.NORMAL to R.mipmap.app2_activity_vacuum_mop_mode_normal_disabled,
                MopMode.FAST to R.mipmap.app2_activity_vacuum_mop_mode_fast_disabled,
                MopMode.MAX to R.mipmap.app2_activity_vacuum_mop_mode_max_disabled
            )
    }

    /**
     * The default title is the NORMAL label, but the default icon suction_normal_iv is not an
     * entry in iconMap. So iconMap[FanMode.NORMAL] returns a different id than iconRes.
     */
    object WindSpeedItem : ControlMapItem(
        R.mipmap.suction_normal_iv,
        R.string.activity_device_button_mode_normal,
        hashMapOf(
            FanMode.SILENCE to R.mipmap.wind_speed_silence_normal,
            FanMode.NORMAL to R.mipmap.wind_speed_standard_normal,
            FanMode.HIGH to R.mipmap.wind_speed_strong_normal,
            FanMode.FULL to R.mipmap.wind_speed_full_normal
        ),
        hashMapOf(
            FanMode.SILENCE to R.string.activity_device_button_mode_silence,
            FanMode.NORMAL to R.string.activity_device_button_mode_normal,
            FanMode.HIGH to R.string.activity_device_button_mode_high,
            FanMode.FULL to R.string.activity_device_button_mode_full
        )
    )

    /**
     * A Boolean switch like ChildLockItem. True selects the highlighted icon, false returns the
     * default icon, and there is no label map.
     */
    object DoNotDisturbItem : ControlMapItem(
        R.mipmap.dnd_iv,
        R.string.activity_do_not_disturb_title,
        hashMapOf(true to R.mipmap.dnd_iv_selected, false to R.mipmap.dnd_iv),
        null
    )

    /**
     * HORIZONTAL and VERTICAL share one icon and one label, so a lookup cannot tell them apart;
     * only NET maps to its own resources. For example, iconMap[SweepDirection.VERTICAL] returns
     * the same id as the default iconRes.
     */
    object SweepDirectionItem : ControlMapItem(
        R.mipmap.sweep_direction_gong_normal,
        R.string.activity_device_button_direction_z,
        hashMapOf(
            SweepDirection.HORIZONTAL to R.mipmap.sweep_direction_gong_normal,
            SweepDirection.VERTICAL to R.mipmap.sweep_direction_gong_normal,
            SweepDirection.NET to R.mipmap.sweep_direction_jing_normal
        ),
        hashMapOf(
            SweepDirection.HORIZONTAL to R.string.activity_device_button_direction_z,
            SweepDirection.VERTICAL to R.string.activity_device_button_direction_z,
            SweepDirection.NET to R.string.activity_device_button_direction_grid
        )
    )

    /**
     * A fixed action with no maps.
     */
    object ClearMapItem : ControlMapItem(R.mipmap.clear_map_iv, R.string.activity_device_button_clear_map, null, null)

    /**
     * A Boolean switch built the same way as DoNotDisturbItem, with false mapping back to the
     * default icon.
     */
    object SmartPartitionSwitchItem : ControlMapItem(
        R.mipmap.smart_partition_iv,
        R.string.activity_sweep_partition_title,
        hashMapOf(true to R.mipmap.smart_partition_iv_selected, false to R.mipmap.smart_partition_iv),
        null
    )

    /**
     * Same Boolean scheme: true gives the selected icon, false gives the default, and no label map
     * is set.
     */
    object SmartBoosterItem : ControlMapItem(
        R.mipmap.smart_booster_iv,
        R.string.activity_adaptive_floor_detection_title,
        hashMapOf(true to R.mipmap.smart_booster_iv_selected, false to R.mipmap.smart_booster_iv),
        null
    )

    /**
     * No maps, so only the default icon and title are available.
     */
    object AutoExploreItem : ControlMapItem(R.mipmap.activity_device_control_auto_explore, R.string.activity_device_title_auto_explore, null, null)
}
