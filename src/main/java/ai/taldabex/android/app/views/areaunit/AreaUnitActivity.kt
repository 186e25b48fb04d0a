/*
 * Lets the user choose meter or feet as the area unit, and saves the choice only when the title
 * bar's right-text action fires. The activity reads the stored unit from GuideSettings once and
 * marks the matching row with its check image. Row clicks change only the pending choice in a
 * field, so leaving by BACK stores nothing.
 */
package ai.taldabex.android.app.views.areaunit

import ai.taldabex.android.vacuum.R
import alexa.AreaUnit
import alexa.GuideSettings
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.activity.BaseActivity
import app.ui.binding.AreaUnitBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.views.controls.CenterToolbar

class AreaUnitActivity: BaseActivity(), TitleBarListener, View.OnClickListener {

	private lateinit var toolbar: CenterToolbar

	private lateinit var meter: ConstraintLayout
	private lateinit var feet: ConstraintLayout

	private lateinit var meterSelected: ImageView
	private lateinit var feetSelected: ImageView

	/**
	 * Read once when the activity is constructed. It holds the pending choice that row clicks
	 * overwrite and RIGHT_TEXT commits.
	 */
	private var unit = GuideSettings.instance.areaUnit

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val binding = AreaUnitBinding.inflate(layoutInflater)

		setContentView(binding.root)

		toolbar = binding.toolbar
		toolbar.setDelegate(this)

		meter = binding.meterLayout
		feet = binding.feetLayout


		meterSelected = binding.meterSelected
		feetSelected = binding.feetSelected

		// If the stored unit is neither value, this code checks neither row.
		if (unit == AreaUnit.UNIT_METER) {
			meterSelected.visibility = View.VISIBLE
		} else if (unit == AreaUnit.UNIT_FEET) {
			feetSelected.visibility = View.VISIBLE
		}


		meter.setOnClickListener(this)
		feet.setOnClickListener(this)
	}

	override fun onTitleBarAction(element: TitleBarAction) {
		if (element == TitleBarAction.BACK) {
			finish()
		} else if (element == TitleBarAction.RIGHT_TEXT) {
			GuideSettings.instance.updateAreaUnit(unit)
			finish()
		}
	}

	override fun onClick(v: View?) {
		// A null view or any other id leaves both the check images and the pending unit unchanged.
		when (v?.id) {

			R.id.constraint_meter -> {
				meterSelected.visibility = View.VISIBLE
				feetSelected.visibility = View.INVISIBLE
				unit = AreaUnit.UNIT_METER
			}
			R.id.constraint_feet -> {
				feetSelected.visibility = View.VISIBLE
				meterSelected.visibility = View.INVISIBLE
				unit = AreaUnit.UNIT_FEET
			}
		}
	}

}
