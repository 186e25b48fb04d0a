/*
 * Builds a white bottom panel in code: cancel and save buttons side by side at the bottom, a thin
 * divider above them, and a row of five icon-and-label slots above that. Callers fill the slots
 * with setButtonTypes and may then relabel the second slot for a fan mode and the third for a mop
 * mode. Clicks go to the DialogView given to setListener: save calls show, cancel calls dismiss,
 * and a slot passes its ControlItem to bind. The listener and each slot's item are held only
 * weakly, so once either is collected, the matching clicks and relabeling do nothing.
 */
package ai.taldabex.android.app.views.device.common

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.choice.DialogView
import app.choice.ImageTextView
import app.device.config.ControlItem
import app.mqtt.model.FanSpeed
import app.mqtt.model.SweepFanMode
import java.lang.ref.WeakReference
import kotlin.math.ceil

class DeviceConfirmWidget : ConstraintLayout, View.OnClickListener {

	private val saveButton: Button
	private val cancelButton: Button

	private val firstTypeButton: ImageTextView
	private val fanModeButton: ImageTextView
	private val mopModeButton: ImageTextView
	private val fourthTypeButton: ImageTextView
	private val fifthTypeButton: ImageTextView

	/**
	 * Null until setListener is called; until then, save, cancel and slot clicks reach nobody.
	 */
	private var listenerRef: WeakReference<DialogView>? = null


	constructor(context: Context, attr: AttributeSet) : this(context, attr, 0, 0)

	constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attr, defStyleAttr, defStyleRes) {

		setBackgroundColor(Color.WHITE)

		saveButton = Button(context, null, 0, R.style.App2ButtonDeviceOperation)
		saveButton.id = View.generateViewId()
		saveButton.text = context.getString(R.string.activity_device_button_save)
		saveButton.setOnClickListener(this)
		// A width of 0 lets the constraints below set the width. The height is 44 dp rounded up,
		// for example 132 px at density 3.
		saveButton.layoutParams = LayoutParams(0, ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics)).toInt())
		addView(saveButton)

		cancelButton = Button(context, null, 0, R.style.App2ButtonDeviceOperationBorder)
		cancelButton.id = View.generateViewId()
		cancelButton.setTextColor(resources.getColor(R.color.colorAccent))
		cancelButton.text = context.getString(android.R.string.cancel)
		cancelButton.setOnClickListener(this)
		cancelButton.layoutParams = LayoutParams(0, ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics)).toInt())
		addView(cancelButton)

		val divider = View(context)
		divider.id = View.generateViewId()
		divider.setBackgroundColor(Color.parseColor("#cccccc"))
		// 0.5 dp rounded up, for example 1.5 becomes 2 px at density 3, so the line is never
		// thinner than one pixel.
		divider.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, resources.displayMetrics)).toInt())
		addView(divider)

		val horizontalMargin = resources.getDimensionPixelSize(R.dimen.default_activity_horizontal_margin)
		// Each slot gets a fifth of the screen width minus both margins, rounded up. For example,
		// a 1080 px screen with a 48 px margin gives ceil(984 / 5) = 197 px.
		val buttonWidth = ceil((resources.displayMetrics.widthPixels - horizontalMargin * 2) / 5f).toInt()
		val buttonHeight = ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88f, resources.displayMetrics)).toInt()

		// Every view is added as a child before the constraint set is applied, because applyTo
		// lays out only views already in this layout.
		firstTypeButton = createTypeButton()
		addView(firstTypeButton)
		fanModeButton = createTypeButton()
		addView(fanModeButton)
		mopModeButton = createTypeButton()
		addView(mopModeButton)
		fourthTypeButton = createTypeButton()
		addView(fourthTypeButton)
		fifthTypeButton = createTypeButton()
		addView(fifthTypeButton)

		ConstraintSet().run {
			clone(this@DeviceConfirmWidget)
			// save cancel
			connect(cancelButton.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, horizontalMargin)
			// The two buttons point at each other, and the spread chain with equal weights on
			// these 0-width buttons splits the space between the margins evenly between them.
			connect(cancelButton.id, ConstraintSet.END, saveButton.id, ConstraintSet.START, horizontalMargin)
			connect(cancelButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, horizontalMargin)

			connect(saveButton.id, ConstraintSet.START, cancelButton.id, ConstraintSet.END)
			connect(saveButton.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, horizontalMargin)
			connect(saveButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, horizontalMargin)

			createHorizontalChain(cancelButton.id,
					ConstraintSet.LEFT,
					saveButton.id,
					ConstraintSet.RIGHT,
					intArrayOf(cancelButton.id, saveButton.id),
					floatArrayOf(1.0f, 1.0f),
					ConstraintSet.CHAIN_SPREAD
			)

			// divider
			connect(divider.id, ConstraintSet.BOTTOM, saveButton.id, ConstraintSet.TOP, horizontalMargin)

			// first type button
			constrainWidth(firstTypeButton.id, buttonWidth)
			constrainHeight(firstTypeButton.id, buttonHeight)
			connect(firstTypeButton.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, horizontalMargin)
			connect(firstTypeButton.id, ConstraintSet.END, fanModeButton.id, ConstraintSet.START)
			// Only the first slot is tied to the parent's top and to the divider. The other four
			// copy its bottom, so this slot sets the height of the whole row.
			connect(firstTypeButton.id, ConstraintSet.BOTTOM, divider.id, ConstraintSet.TOP, horizontalMargin)
			connect(firstTypeButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, horizontalMargin)

			// second type button
			constrainWidth(fanModeButton.id, buttonWidth)
			constrainHeight(fanModeButton.id, buttonHeight)
			connect(fanModeButton.id, ConstraintSet.START, firstTypeButton.id, ConstraintSet.END)
			connect(fanModeButton.id, ConstraintSet.END, mopModeButton.id, ConstraintSet.START)
			connect(fanModeButton.id, ConstraintSet.BOTTOM, firstTypeButton.id, ConstraintSet.BOTTOM)

			// third type button
			constrainWidth(mopModeButton.id, buttonWidth)
			constrainHeight(mopModeButton.id, buttonHeight)
			connect(mopModeButton.id, ConstraintSet.START, fanModeButton.id, ConstraintSet.END)
			connect(mopModeButton.id, ConstraintSet.END, fourthTypeButton.id, ConstraintSet.START)
			connect(mopModeButton.id, ConstraintSet.BOTTOM, firstTypeButton.id, ConstraintSet.BOTTOM)

			// fourth type button
			constrainWidth(fourthTypeButton.id, buttonWidth)
			constrainHeight(fourthTypeButton.id, buttonHeight)
			connect(fourthTypeButton.id, ConstraintSet.START, mopModeButton.id, ConstraintSet.END)
			connect(fourthTypeButton.id, ConstraintSet.END, fifthTypeButton.id, ConstraintSet.START)
			connect(fourthTypeButton.id, ConstraintSet.BOTTOM, firstTypeButton.id, ConstraintSet.BOTTOM)

			// fifth type button
			constrainWidth(fifthTypeButton.id, buttonWidth)
			constrainHeight(fifthTypeButton.id, buttonHeight)
			connect(fifthTypeButton.id, ConstraintSet.START, fourthTypeButton.id, ConstraintSet.END)
			// The fifth slot closes the row at the end margin, and the chain below spreads the
			// five fixed-width slots between the two margins.
			connect(fifthTypeButton.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, horizontalMargin)
			connect(fifthTypeButton.id, ConstraintSet.BOTTOM, firstTypeButton.id, ConstraintSet.BOTTOM)


			// chain type button
			createHorizontalChain(
					firstTypeButton.id,
					ConstraintSet.LEFT,
					fifthTypeButton.id,
					ConstraintSet.RIGHT,
					intArrayOf(firstTypeButton.id, fanModeButton.id, mopModeButton.id, fourthTypeButton.id, fifthTypeButton.id),
					floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f, 1.0f),
					ConstraintSet.CHAIN_SPREAD
			)

			applyTo(this@DeviceConfirmWidget)
		}
	}

	/**
	 * Uses the same width and height formulas as the constructor, so each slot already has its
	 * final size before the constraint set is applied. Each slot starts invisible, with this
	 * widget as its click listener.
	 */
	private fun createTypeButton(): ImageTextView {
		val horizontalMargin = resources.getDimensionPixelSize(R.dimen.default_activity_horizontal_margin)
		val buttonWidth = ceil((resources.displayMetrics.widthPixels - horizontalMargin * 2) / 5f).toInt()
		val buttonHeight = ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88f, resources.displayMetrics)).toInt()

		val button = ImageTextView(context, size = ImageTextView.largeSize)
		button.id = View.generateViewId()
		button.visibility = View.INVISIBLE
		button.layoutParams = LayoutParams(buttonWidth, buttonHeight)
		button.setOnClickListener(this)
		return button
	}

	private fun hideButtons() {
		firstTypeButton.visibility = View.INVISIBLE
		fanModeButton.visibility = View.INVISIBLE
		mopModeButton.visibility = View.INVISIBLE
		fourthTypeButton.visibility = View.INVISIBLE
		fifthTypeButton.visibility = View.INVISIBLE
	}

	/**
	 * Has the same effect as hideButtons. The save and cancel buttons are left as they are.
	 */
	fun hideAllButtons() {
		firstTypeButton.visibility = View.INVISIBLE
		fanModeButton.visibility = View.INVISIBLE
		mopModeButton.visibility = View.INVISIBLE
		fourthTypeButton.visibility = View.INVISIBLE
		fifthTypeButton.visibility = View.INVISIBLE
	}

	/**
	 * Hides all five slots, then fills them in list order. Items past the fifth are dropped,
	 * unused slots stay hidden, and an empty list leaves all five hidden. Each slot holds its item
	 * only weakly, so an item that nothing else keeps can stop its slot from working.
	 */
	fun setButtonTypes(types: List<ControlItem>) {
		hideButtons()
		var i = 0
		for (type in types) {
			// i++ yields the old value, so the first item goes to slot 0. The sixth item hits the
			// else branch and ends the loop.
			val button = when (i++) {
				0 -> firstTypeButton
				1 -> fanModeButton
				2 -> mopModeButton
				3 -> fourthTypeButton
				4 -> fifthTypeButton
				else -> break
			}

			button.imageContent.setImageResource(type.iconRes)
			button.textContent.text = context.getString(type.titleRes)
			button.buttonType = WeakReference(type)
			button.visibility = View.VISIBLE
		}
	}

	/**
	 * Relabels the second slot only if it holds a WindSpeedModeItem, and the third only if it
	 * holds a MopModeItem. If a mode is missing from an item's maps, that label or icon stays
	 * unchanged.
	 */
	fun showSmartPartitionModes(fanMode: SweepFanMode, mopMode: FanSpeed) {
		val contextRef = WeakReference(this@DeviceConfirmWidget)

		run {
			val button = fanModeButton
			// return@run leaves only this block, so a missing fan item still lets the mop block
			// and the visibility updates run.
			val buttonType = button.buttonType?.get() ?: return@run

			if (buttonType is ControlItem.WindSpeedModeItem) {
				buttonType.labelMap[fanMode]?.let { button.textContent.text = contextRef.get()?.context?.getString(it) }
				buttonType.iconMap[fanMode]?.let { button.imageContent.setImageResource(it) }
			}
		}

		run {
			val button = mopModeButton
			val buttonType = button.buttonType?.get() ?: return@run

			if (buttonType is ControlItem.MopModeItem) {
				buttonType.labelMap[mopMode]?.let { button.textContent.text = contextRef.get()?.context?.getString(it) }
				buttonType.iconMap[mopMode]?.let { button.imageContent.setImageResource(it) }
			}
		}

		// The first three slots are shown even if they hold no item. Slots four and five keep
		// their current visibility.
		firstTypeButton.visibility = View.VISIBLE
		fanModeButton.visibility = View.VISIBLE
		mopModeButton.visibility = View.VISIBLE
	}

	override fun onClick(v: View?) {
		// Save and cancel call the listener directly. A slot click is passed on only if the slot
		// is visible, is an ImageTextView, and its item still exists.
		v ?: return

		when (v.id) {
			saveButton.id -> listenerRef?.get()?.show()
			cancelButton.id -> listenerRef?.get()?.dismiss()
			firstTypeButton.id,
			fanModeButton.id,
			mopModeButton.id,
			fourthTypeButton.id,
			fifthTypeButton.id -> {
				if (v.visibility != View.VISIBLE) {
					return
				}

				if (v !is ImageTextView) {
					return
				}

				val button = v.buttonType?.get() ?: return

				if (button is ControlItem) {
					listenerRef?.get()?.bind(button)
				}
			}
		}
	}

	fun setButtonTextSweep(isSweep: Boolean) {
		// Only the text changes; a save click calls the listener's show in both cases.
		saveButton.text = if (isSweep) context.getString(R.string.activity_device_button_start_clean) else context.getString(R.string.activity_device_button_save)
	}

	fun setListener(listener: DialogView) {
		// Replaces any earlier listener.
		listenerRef = WeakReference(listener)
	}

	/**
	 * Does the same as the fan part of showSmartPartitionModes without changing any visibility,
	 * and does nothing if the second slot has no WindSpeedModeItem.
	 */
	fun setSmartPartitionAreaFanMode(fanMode: SweepFanMode) {
		val contextRef = WeakReference(this@DeviceConfirmWidget)

		val button = fanModeButton
		val buttonType = button.buttonType?.get() ?: return

		if (buttonType is ControlItem.WindSpeedModeItem) {
			buttonType.labelMap[fanMode]?.let { button.textContent.text = contextRef.get()?.context?.getString(it) }
			buttonType.iconMap[fanMode]?.let { button.imageContent.setImageResource(it) }
		}
	}

	/**
	 * Does the same as the mop part of showSmartPartitionModes without changing any visibility,
	 * and does nothing if the third slot has no MopModeItem.
	 */
	fun setSmartPartitionAreaMopMode(mopMode: FanSpeed) {
		val contextRef = WeakReference(this@DeviceConfirmWidget)

		val button = mopModeButton
		val buttonType = button.buttonType?.get() ?: return

		if (buttonType is ControlItem.MopModeItem) {
			buttonType.labelMap[mopMode]?.let { button.textContent.text = contextRef.get()?.context?.getString(it) }
			buttonType.iconMap[mopMode]?.let { button.imageContent.setImageResource(it) }
		}
	}
}
