package ai.taldabex.android.app.views.device.vacuum

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.WidgetDeviceInfomationApp2Binding
import alexa.UnitConverter

/**
 * used to update information data of a robot
 *
 * @see app.ui.binding.WidgetDeviceInfomationApp2Binding
 */
class VacuumInformationWidgetApp2 constructor(
	context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int
) : ConstraintLayout(
	context, attrs, defStyleAttr, defStyleRes
) {
	private val areaUnit: String
	private var timeUnit: String
	private var areaText: TextView
	private var timeText: TextView
	private var batteryText: TextView

	/**
	 * Used for XML inflation, passing zero for both default style attribute and resource.
	 */
	constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

	/**
	 * refresh the area data displayed on screen
	 *
	 * @param area updated area value
	 */
	fun setVacuumAreaInfo(area: Int) {
		// The value and its label both come from UnitConverter, so the number and the unit shown
		// agree.
		areaText.text = String.format("%d%s", UnitConverter.convertAreaForDisplay(area), areaUnit)
	}

	/**
	 * refresh the battery data displayed on screen
	 *
	 * @param battery updated battery percentage value
	 */
	fun setVacuumBatteryInfo(battery: Int) {
		// Zero is shown as "--" rather than "0%". For example, 57 shows "57%", since "%%" prints a
		// literal percent sign.
		if (battery == 0) {
			batteryText.text = "--"
		} else {
			batteryText.text = String.format("%d%%", battery)
		}
	}

	/**
	 * refresh the time data displayed on screen
	 *
	 * @param time updated time in minutes
	 */
	fun setVacuumTimeInfo(time: Int) {
		// Shown unconverted with the minute label, so 12 shows as 12 followed by that label.
		timeText.text = String.format("%d%s", time, timeUnit)
	}

	/**
	 * Every field is assigned here, so the setters can only be called after construction.
	 */
	init {
		this.areaUnit = UnitConverter.getUnitLabel(context)
		this.timeUnit = context.getString(R.string.fragment_sweep_history_text_minute)

		val binding = WidgetDeviceInfomationApp2Binding.inflate(
			LayoutInflater.from(context), this, true
		)
		// reference each child view of inflated layout
		this.areaText = binding.sweepAreaData
		this.timeText = binding.sweepTimeData
		this.batteryText = binding.batteryData
	}
}
