/*
 * Shows a vacuum's cleaned area, cleaning time and battery level as text in a small panel. Area
 * values pass through UnitConverter, whose unit label is read once at construction. Time and
 * battery values are shown as given.
 */
package com.dorrinia.android.robohome.views.device

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import alexa.UnitConverter
import app.ui.binding.WidgetVacuumInformationPanelBinding

class VacuumInformationWidget : FrameLayout {

  private val sweepAreaDataView: TextView
  private val sweepAreaUnitView: TextView
  private val sweepTimeDataView: TextView
  private val sweepTimeUnitView: TextView
  private val batteryDataView: TextView

  constructor(context: Context, attrs: AttributeSet) : this(
          context,
          attrs,
          0,
          0
  )

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
          super(context, attrs, defStyleAttr, defStyleRes) {
    val binding =
            WidgetVacuumInformationPanelBinding.inflate(LayoutInflater.from(context), this, true)
    sweepAreaDataView = binding.sweepAreaData
    sweepAreaUnitView = binding.sweepAreaUnit
    sweepTimeDataView = binding.sweepTimeData
    sweepTimeUnitView = binding.sweepTimeUnit
    batteryDataView = binding.batteryData
    // The area unit label is set only here, so it reflects the unit setting at the moment the view
    // is built.
    sweepAreaUnitView.text = UnitConverter.getUnitLabel(context)
  }


  fun setVacuumAreaInfo(status: Int) {
    // The raw value is converted for display by the same converter that supplied the unit label,
    // so number and unit agree.
    sweepAreaDataView.text = UnitConverter.convertAreaForDisplay(status).toString()
  }

  fun setVacuumBatteryInfo(status: Int) {
    // A battery reading of 0 is shown as "--" instead of a number.
    if (status == 0) {
      batteryDataView.text = "--"
    } else {
      batteryDataView.text = status.toString()
    }
  }

  fun setVacuumTimeInfo(status: Int) {
    sweepTimeDataView.text = status.toString()
  }
}
