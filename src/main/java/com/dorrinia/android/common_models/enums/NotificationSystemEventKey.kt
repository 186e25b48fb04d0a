/*
 * Maps dotted event-key strings from system notifications to enum constants, and back through
 * rawValue. Lookup is exact and case-sensitive, and an unlisted key gives null rather than a
 * fallback constant.
 */
package com.dorrinia.android.common_models.enums

import androidx.annotation.Keep

@Keep
enum class NotificationSystemEventKey(val rawValue: String) {
	RELOCALIZATION_FAILED("device.relocalization.fail"),
	VACUUM_ERROR("device.vacuum.error"),
	DUSTBOX_ERROR("device.dustbox.error"),
	BACK_HOME_ERROR("device.backhomeaction.error"),
	LIDAR_ERROR("device.lidar.error"),
	SCHEDULED_TASK_TRIGGERED("device.scheduledtask.triggered"),
	SIDE_BRUSH_ERROR("device.sidebrush.error"),
	ROLLING_BRUSH_ERROR("device.rollingbrush.error"),
	BUMPER_ERROR("device.bumper.error"),
	WALL_SENSOR_ERROR("device.wallsensor.error"),
	CLIFF_ERROR("device.cliff.error"),
	ALIGN_REFRESH("device.cliff.error"),
	MOTION_JAM("device.motion.jam"),
	WATERBOX_LOW("device.waterbox.low"),
	RESET_MAP("device.map.clean"),
	/**
	 * This is the only key here with the "sys." prefix; every other one starts with "device.".
	 */
	BROADCAST("sys.broadcast.notifi"),
	TOTAL_DISTANCE("device.distance.total"),
	TOTAL_RUNTIME("device.runtime.total"),
	BOOTED("device.booted"),
	UPDATE_START("device.update.start"),
	BATTERY_PERCENT("device.battery.percent"),
	CHARGING_START("device.charging.start"),
	CHARGING_END("device.charging.end"),
	DOCK_ON("device.dock.on"),
	DOCK_OFF("device.dock.off"),
	PLUG_ON("device.plug.on"),
	PLUG_OFF("device.plug.off"),
	CHIP_TEMPERATURE("device.chip.temperature"),
	LIDAR_CHECK("device.lidar.check");

	companion object {
		@JvmStatic
		fun parse(value: String): NotificationSystemEventKey? {
			return fromRawValue(value = value)
		}

		private fun fromRawValue(value: String): NotificationSystemEventKey? {
			// Scans entries in declaration order and returns the first constant whose rawValue
			// equals the input exactly, so "DEVICE.BOOTED", or "device.booted" with a trailing
			// space, yields null.
			return entries.firstOrNull { it.rawValue == value }
		}
	}
}
