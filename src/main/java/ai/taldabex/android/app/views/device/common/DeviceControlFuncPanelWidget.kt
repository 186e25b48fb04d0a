/*
 * Builds a collapsible panel of icon buttons for a robot device. set(device) creates a
 * DeviceViewModel and asks DeviceRegistry which commands the device supports. It then fills
 * topButtons and bottomButtons in order and ties some button icons and labels to view-model
 * streams. layoutPanel places both maps as ConstraintSet grids around the toggle arrow and
 * divider, records what can hide in collapsibleViews, and starts the panel collapsed. The toggle
 * arrow, flings on the panel and drags on a button switch between expand and collapse, while a tap
 * on a button forwards its ControlMapItem to the listener from setListener.
 */
package ai.taldabex.android.app.views.device.common

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.GestureDetectorCompat
import app.choice.ImageTextView
import app.choice.ValueCallback
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import app.device.config.ControlMapItem
import app.device.config.DeviceViewModel
import app.device3.DeviceRegistry
import app.device3.RobotCommand
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.disposables.CompositeDisposable
import app.rx.schedulers.AndroidSchedulers
import timber.log.Timber
import java.lang.ref.WeakReference
import java.security.InvalidParameterException
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import kotlin.math.abs
import kotlin.math.ceil
import alexa.errorHandler

class DeviceControlFuncPanelWidget(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : ConstraintLayout(context, attrs, defStyle, defStyleRes), View.OnClickListener {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    /**
     * Held weakly, so the widget does not keep the listener alive; once it is collected, button
     * taps go nowhere.
     */
    private var listenerRef: WeakReference<ValueCallback>? = null

    /**
     * Replaced on each set call and disposed both before replacement and on detach.
     */
    private var controller: DeviceViewModel? = null

    /**
     * Only clear() is called on this set, so later set calls can still add subscriptions to it.
     */
    private val disposables = CompositeDisposable()

    private val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown lets the detector see the rest of the gesture and report
        // onFling.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // The sign of e2.y - e1.y picks the direction: 100 to 140 gives 40, which is above 5,
            // and collapses; 100 to 60 gives -40 and expands; moves within 5 px are not handled.
            return if (e2.y - e1.y > 5.0f) {
                collapse()
                true
            } else if (e2.y - e1.y < -5.0f) {
                expand()
                true
            } else {
                false
            }
        }
    })

    // Short taps click the button, vertical drags expand (up) or collapse (down) the panel
    private val touchListener: View.OnTouchListener = object : View.OnTouchListener {
        // One listener instance serves every button, so these tracking fields are shared between
        // buttons and reset on each ACTION_DOWN.
        private var lastRawY = 0f
        private var deltaY = 0f
        private var downTime = 0L

        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            if (event == null) {
                return false
            }

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastRawY = event.rawY
                    deltaY = 0f
                    downTime = event.eventTime
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // rawY is in screen coordinates, so the running sum does not shift when the
                    // button itself moves.
                    val delta = event.rawY - lastRawY
                    deltaY += delta

                    lastRawY = event.rawY
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    // A tap needs at most 10 px of total vertical travel within 200 ms. For
                    // example, 6 px in 150 ms clicks, while -30 px expands and +30 px collapses. A
                    // press with no movement that lasts over 200 ms does nothing.
                    if (abs(deltaY) <= 10f && event.eventTime - downTime <= 200) {
                        performClick()
                        onClick(v)
                    } else if (deltaY < 0) {
                        expand()
                    } else if (deltaY > 0) {
                        collapse()
                    }
                    return true
                }
            }
            // Other actions, such as ACTION_CANCEL, are not consumed.
            return false
        }
    }

    private val arrowUpBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.arrow_up)
    private val arrowDownBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.arrow_down)
    /**
     * 4 dp rounded up to whole pixels, used as the gap around the toggle, the divider and the
     * grids.
     */
    private val spacingPx = ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)).toInt()

    /**
     * The LinkedHashMap keeps insertion order, which becomes the grid order in layoutButtonGrid;
     * each key is the ControlMapItem singleton also stored in its button's buttonType.
     */
    private val topButtons = LinkedHashMap<ControlMapItem, ImageTextView>()
    private val bottomButtons = LinkedHashMap<ControlMapItem, ImageTextView>()

    /**
     * Filled by layoutPanel and layoutButtonGrid; these are the views that collapse hides and
     * expand shows.
     */
    private val collapsibleViews = ArrayList<View>()

    /**
     * Starts true to match the down arrow first given to toggleButton; layoutPanel ends by
     * collapsing.
     */
    private var expanded = true

    init {
        setBackgroundColor(Color.WHITE)
    }

    /**
     * Initializers run in declaration order, so the background is already set and this view and
     * the divider exist before the second init block constrains them.
     */
    private val toggleButton: ImageView = ImageView(context).also {
        it.id = View.generateViewId()
        it.setImageBitmap(arrowDownBitmap)
        it.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        it.setOnClickListener(this)

        addView(it)
    }

    private val divider: View = View(context).also {
        it.id = View.generateViewId()
        it.setBackgroundColor(resources.getColor(R.color.background_gray))
        it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)).toInt())

        addView(it)
    }

    /**
     * Must stay below toggleButton and divider, because it uses their ids.
     */
    init {
        // Toggle arrow at the top, divider right below it
        with(ConstraintSet()) {
            clone(this@DeviceControlFuncPanelWidget)
            connect(toggleButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            centerHorizontally(toggleButton.id, 0)
            connect(divider.id, ConstraintSet.TOP, toggleButton.id, ConstraintSet.BOTTOM, spacingPx)
            connect(divider.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, spacingPx)
            applyTo(this@DeviceControlFuncPanelWidget)
        }
    }

    /**
     * Called at the end of set, after both maps are filled; clear drops the divider constraints
     * from the init block before the grids attach to it.
     */
    private fun layoutPanel() {
        with(ConstraintSet()) {
            clone(this@DeviceControlFuncPanelWidget)
            clear(divider.id)
            applyTo(this@DeviceControlFuncPanelWidget)
        }

        collapsibleViews.add(divider)

        // The top grid hangs under the toggle arrow and ends at the divider; the bottom grid
        // starts under the divider and ends at the widget's own bottom.
        layoutButtonGrid(this, topButtons, toggleButton, divider)
        layoutButtonGrid(this, bottomButtons, divider, this)

        // Each layout finishes collapsed, leaving the first top row visible.
        collapse()
    }

    /**
     * Sets the flag and arrow, then makes every view in collapsibleViews visible.
     */
    private fun expand() {
        expanded = true
        toggleButton.setImageBitmap(arrowDownBitmap)

        (rootView as? ViewGroup)?.let {
            with(AutoTransition()) {
                setInterpolator(AccelerateInterpolator())
                setDuration(200L)

                // beginDelayedTransition must run before the visibility changes below, so the root
                // view animates the resulting layout change over 200 ms.
                TransitionManager.beginDelayedTransition(it, this)
            }
        }

        collapsibleViews.forEach {
            it.visibility = VISIBLE
        }
    }

    /**
     * Mirror of expand: up arrow, and the collapsible views become GONE, so the panel shrinks to
     * the toggle and the first top row.
     */
    private fun collapse() {
        expanded = false
        toggleButton.setImageBitmap(arrowUpBitmap)

        (rootView as? ViewGroup)?.let {
            with(AutoTransition()) {
                setInterpolator(AccelerateInterpolator())
                setDuration(200L)

                TransitionManager.beginDelayedTransition(it, this)
            }
        }

        collapsibleViews.forEach {
            it.visibility = GONE
        }
    }

    /**
     * Public counterpart of tapping the toggle arrow.
     */
    fun toggle() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    /**
     * Reached through the toggle arrow's click listener and directly from touchListener on a tap.
     * For a grid button the item comes from its weak buttonType; a cleared reference or a value
     * that is not a ControlMapItem ends the call without notifying anyone.
     */
    override fun onClick(view: View?) {
        if (view?.id == toggleButton.id) {
            if (expanded) {
                collapse()
            } else {
                expand()
            }
        } else if (view is ImageTextView) {
            ((view.buttonType?.get() ?: return) as? ControlMapItem ?: return).also {
                listenerRef?.get()?.onResult(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Ends the view model and cancels the icon subscriptions; clear leaves disposables usable
        // if set runs again.
        controller?.dispose()
        disposables.clear()

        super.onDetachedFromWindow()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The detector sees each event first and claims ACTION_DOWN through onDown, so the widget
        // keeps receiving the stream it needs to detect flings.
        return if (event != null && gestureDetector.onTouchEvent(event)) {
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun set(device: DeviceMoshi) {
        // A repeated call first ends the earlier view model, subscriptions and buttons.
        controller?.dispose()
        // The old buttons are removed here, while both maps still hold them; the maps are emptied
        // further down.
        disposables.clear()
        (topButtons.values + bottomButtons.values).forEach { removeView(it) }
        collapsibleViews.clear()

        try {
            // If the view model rejects the device, the error is logged and the panel stays
            // without buttons.
            controller = DeviceViewModel(device)
        } catch (e: InvalidParameterException) {
            Timber.d(e)
            return
        }

        // A missing robot, modelId or manufacturerId also stops here, before any button is laid
        // out.
        val robot = controller?.robot?.get() ?: return
        val firmware = robot.getDevice().modelId ?: return
        val updateProcess = robot.getDevice().manufacturerId ?: return

        // Buttons start with 0x0 layout params; layoutButtonGrid gives them their cell size
        // through constrainWidth and constrainHeight.
        fun createButton(iconRes: Int, titleRes: Int, size: Int): ImageTextView {
            return ImageTextView(context, size = size).also {
                it.id = View.generateViewId()
                it.imageContent.setImageResource(iconRes)
                it.textContent.text = context.getString(titleRes)
                it.layoutParams = LayoutParams(0, 0)
                it.setOnTouchListener(touchListener)
            }
        }

        // Small buttons go to the top grid and large ones to the bottom grid.
        fun addTopButton(item: ControlMapItem): ImageTextView {
            return createButton(item.iconRes, item.titleRes, ImageTextView.smallSize).also {
                it.buttonType = WeakReference(item)

                topButtons[item] = it
            }
        }

        fun addBottomButton(item: ControlMapItem): ImageTextView {
            return createButton(item.iconRes, item.titleRes, ImageTextView.largeSize).also {
                it.buttonType = WeakReference(item)

                bottomButtons[item] = it
            }
        }

        topButtons.clear()
        bottomButtons.clear()

        // The subscription lambdas reach the widget only through this weak reference.
        val weakSelf = WeakReference(this)

        // Region, restricted area, virtual wall, spot clean and manual control are always added,
        // so the top grid holds 5 to 9 buttons, which is 1 or 2 rows of 5.
        addTopButton(ControlMapItem.RegionItem.instance)

        addTopButton(ControlMapItem.RestrictedAreaItem.instance)

        addTopButton(ControlMapItem.VirtualWallItem.instance)

        addTopButton(ControlMapItem.SpotCleanItem.instance)

        // Each optional item is added only when DeviceRegistry reports the command for this
        // manufacturerId and modelId pair; the order of these checks is the button order.
        if (DeviceRegistry.instance.supportsFeature(RobotCommand.EDGE_SWEEP, updateProcess, firmware)) {
            addTopButton(ControlMapItem.EdgeSweepItem.instance)
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.DRAW_SWEEP, updateProcess, firmware)) {
            addTopButton(ControlMapItem.DrawSweepItem.instance)
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.AUTO_EXPLORE, updateProcess, firmware)) {
            addTopButton(ControlMapItem.AutoExploreItem.instance)
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.SMART_PARTITION, updateProcess, firmware)) {
            addTopButton(ControlMapItem.SmartPartitionItem.instance)
        }

        addTopButton(ControlMapItem.ManualControlItem.instance)

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.KID_MODE, updateProcess, firmware)) {
            // The icon follows controller.cleaning; a value with no entry in iconMap leaves the
            // current icon in place.
            addBottomButton(ControlMapItem.ChildLockItem.instance).let { button ->
                this.controller?.cleaning?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onNext = { checked ->
                    val iconRes = ControlMapItem.ChildLockItem.instance.iconMap?.get(checked) ?: return@subscribeBy

                    button.imageContent.setImageResource(iconRes)
                })?.let {
                    // Collected so that onDetachedFromWindow or the next set call cancels the
                    // stream.
                    weakSelf.get()?.disposables?.add(it)
                }
            }
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.DO_NOT_DISTURB, updateProcess, firmware)) {
            // Same pattern, with the icon driven by controller.charging.
            addBottomButton(ControlMapItem.DoNotDisturbItem.instance).let { button ->
                this.controller?.charging?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onNext = { charging ->
                    val iconRes = ControlMapItem.DoNotDisturbItem.instance.iconMap?.get(charging) ?: return@subscribeBy

                    button.imageContent.setImageResource(iconRes)
                })?.let {
                    weakSelf.get()?.disposables?.add(it)
                }
            }
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.CLEAN_PARTITION, updateProcess, firmware)) {
            addBottomButton(ControlMapItem.SmartPartitionSwitchItem.instance).let { button ->
                this.controller?.docked?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onNext = { checked ->
                    val iconRes = ControlMapItem.SmartPartitionSwitchItem.instance.iconMap?.get(checked) ?: return@subscribeBy

                    button.imageContent.setImageResource(iconRes)
                })?.let {
                    weakSelf.get()?.disposables?.add(it)
                }
            }
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.CARPET_BOOST, updateProcess, firmware)) {
            addBottomButton(ControlMapItem.SmartBoosterItem.instance).let { button ->
                this.controller?.connected?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onNext = { checked ->
                    val iconRes = ControlMapItem.SmartBoosterItem.instance.iconMap?.get(checked) ?: return@subscribeBy

                    button.imageContent.setImageResource(iconRes)
                })?.let {
                    weakSelf.get()?.disposables?.add(it)
                }
            }
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.FAN_MODE, updateProcess, firmware)) {
            // Fan mode drives both the icon and the label; a value missing from either map skips
            // the whole update.
            addBottomButton(ControlMapItem.WindSpeedItem.instance).let { button ->
                this.controller?.sweepFanMode?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onNext = { sweepFanMode ->
                    val iconRes = ControlMapItem.WindSpeedItem.instance.iconMap?.get(sweepFanMode) ?: return@subscribeBy
                    val labelRes = ControlMapItem.WindSpeedItem.instance.labelMap?.get(sweepFanMode) ?: return@subscribeBy

                    button.imageContent.setImageResource(iconRes)
                    button.textContent.text = weakSelf.get()?.context?.getString(labelRes)
                })?.let {
                    weakSelf.get()?.disposables?.add(it)
                }
            }
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.SWEEP_DIRECTION, updateProcess, firmware)) {
            addBottomButton(ControlMapItem.SweepDirectionItem.instance).let { button ->
                this.controller?.sweepDirectionMode?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onNext = { sweepDirection ->
                    val iconRes = ControlMapItem.SweepDirectionItem.instance.iconMap?.get(sweepDirection) ?: return@subscribeBy
                    val labelRes = ControlMapItem.SweepDirectionItem.instance.labelMap?.get(sweepDirection) ?: return@subscribeBy

                    button.imageContent.setImageResource(iconRes)
                    button.textContent.text = weakSelf.get()?.context?.getString(labelRes)
                })?.let {
                    weakSelf.get()?.disposables?.add(it)
                }
            }
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.WATER_BOX_2, updateProcess, firmware)) {
            // Two streams feed this button. The gear stream sets the label and picks the icon
            // using the current water box state read from the device state. The water box stream
            // below recomputes only the icon, using the current gear.
            addBottomButton(ControlMapItem.MopModeMapItem.instance).let { button ->
                this.controller?.mopMode?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onNext = { mopModeGear ->
                    val waterBoxOn = weakSelf.get()?.controller?.robot?.get()?.let { it.getDeviceState().isWaterBoxOn == true } ?: false

                    // Without the water box the gear shows its disabled icon
                    val iconRes: Int
                    if (waterBoxOn) {
                        iconRes = ControlMapItem.MopModeMapItem.instance.iconMap?.get(mopModeGear) ?: return@subscribeBy
                    } else {
                        iconRes = ControlMapItem.MopModeMapItem.disabledIconMap[mopModeGear] ?: return@subscribeBy
                    }

                    val labelRes = ControlMapItem.MopModeMapItem.instance.labelMap?.get(mopModeGear) ?: return@subscribeBy

                    button.imageContent.setImageResource(iconRes)
                    button.textContent.text = weakSelf.get()?.context?.getString(labelRes)
                })?.let {
                    weakSelf.get()?.disposables?.add(it)
                }

                // This subscription passes errorHandler for stream errors.
                this.controller?.robot?.get()?.getDeviceState()?.waterBoxOnSubject?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onError = errorHandler, onNext = { checked ->
                    val mopModeGear = weakSelf.get()?.controller?.robot?.get()?.getDeviceState()?.mopMode ?: return@subscribeBy
                    val iconRes = (if (checked) ControlMapItem.MopModeMapItem.instance.iconMap?.get(mopModeGear) else ControlMapItem.MopModeMapItem.disabledIconMap[mopModeGear]) ?: return@subscribeBy

                    button.imageContent.setImageResource(iconRes)
                })?.let {
                    weakSelf.get()?.disposables?.add(it)
                }
            }
        }

        // Find is always added, so the bottom grid is never empty.
        addBottomButton(ControlMapItem.FindItem.instance)

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.SCHEDULE_CLEAN, updateProcess, firmware)) {
            addBottomButton(ControlMapItem.ScheduleItem.instance)
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.LOAD_MAP, updateProcess, firmware)) {
            addBottomButton(ControlMapItem.LoadMapItem.instance)
        }

        if (DeviceRegistry.instance.supportsFeature(RobotCommand.CLEAR_MAP, updateProcess, firmware)) {
            addBottomButton(ControlMapItem.ClearMapItem.instance)
        }

        // Runs only after all buttons exist, because the grid row counts depend on the final map
        // sizes.
        layoutPanel()
    }

    /**
     * Only a weak reference is kept, so the caller must keep the listener alive for taps to
     * arrive.
     */
    fun setListener(listener: ValueCallback) {
        listenerRef = WeakReference(listener)
    }

    companion object {
        // Grid below topView; rows past the first, and the whole bottom grid, collapse with the panel
        private fun layoutButtonGrid(widget: DeviceControlFuncPanelWidget, items: LinkedHashMap<ControlMapItem, ImageTextView>, topView: View, bottomView: View) {
            // The == check compares map contents; set puts different items in each map and neither
            // ends up empty, so it tells the grids apart. The top grid uses 5 columns with 88 dp
            // rows; the bottom grid uses 6 columns with 80 dp rows.
            val columnCount = if (items == widget.topButtons) 5 else 6
            // For example, 7 top buttons give ceil(7 / 5) = 2 rows, and 4 bottom buttons give 1
            // row.
            val rowCount = ceil(items.size.toFloat() / columnCount).toInt()
            val defaultHeight = if (items == widget.topButtons) 88f else 80f

            val horizontalMargin = ceil(widget.resources.getDimension(R.dimen.default_activity_horizontal_margin)).toInt()
            val width = widget.resources.displayMetrics.widthPixels
            // Cells are sized from the screen width, not the widget's measured width. With 1080 px
            // and a 48 px margin, bottom cells get ceil(984 / 6) = 164 px and top cells ceil(984 /
            // 5) = 197 px.
            val cellWidth = ceil((width - horizontalMargin * 2).toDouble() / (columnCount)).toInt()
            val cellHeight = ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultHeight, widget.resources.displayMetrics)).toInt()

            // Buttons are added before clone so that the ConstraintSet picks them up.
            items.values.forEach {
                widget.addView(it)
            }

            var row = 0
            // Both are set from the index on each pass, so these starting values are never read.
            var column = -1
            var lastItemId: Int? = null

            with(ConstraintSet()) {
                clone(widget)

                items.values.forEachIndexed { index, button ->
                    row = index / columnCount
                    // For example, index 5 with 5 columns gives row 1, column 0, which starts the
                    // second row.
                    column = index % columnCount

                    constrainWidth(button.id, cellWidth)
                    constrainHeight(button.id, cellHeight)

                    // The first button sits spacingPx under topView and one horizontal margin in
                    // from the start; only the top grid's first button also gets a bottom margin.
                    if (lastItemId == null) {
                        connect(button.id, ConstraintSet.TOP, topView.id, ConstraintSet.BOTTOM, widget.spacingPx)

                        connect(button.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, horizontalMargin)

                        if (items == widget.topButtons) {
                            setMargin(button.id, ConstraintSet.BOTTOM, widget.spacingPx)
                        }
                    } else {
                        if (row == 0) {
                            // In the first row each button chains to the right of the previous one
                            // and shares its top.
                            connect(button.id, ConstraintSet.START, lastItemId!!, ConstraintSet.END)
                            connect(button.id, ConstraintSet.TOP, lastItemId!!, ConstraintSet.TOP)
                        } else if (column == 0) {
                            // A new row restarts at the left edge, under the previous button,
                            // which is the last one of the row above.
                            connect(button.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, horizontalMargin)
                            connect(button.id, ConstraintSet.TOP, lastItemId!!, ConstraintSet.BOTTOM)
                        } else {
                            connect(button.id, ConstraintSet.START, lastItemId!!, ConstraintSet.END)
                            connect(button.id, ConstraintSet.TOP, lastItemId!!, ConstraintSet.TOP)
                        }

                        // The last column is tied to the parent end, which closes the horizontal
                        // chain.
                        if (column + 1 == columnCount) {
                            connect(button.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, horizontalMargin)
                        }

                        // Later buttons in the last row are tied to bottomView's bottom with
                        // spacing; the first button is never given this link.
                        if (row + 1 == rowCount) {
                            connect(button.id, ConstraintSet.BOTTOM, bottomView.id, ConstraintSet.BOTTOM, widget.spacingPx)
                        }
                    }

                    // Rows after the first in the top grid, and every bottom button, hide on
                    // collapse; with 7 top buttons, indices 5 and 6 hide.
                    if (row > 0 || items == widget.bottomButtons) {
                        widget.collapsibleViews.add(button)
                    }

                    lastItemId = button.id
                }

                applyTo(widget)
            }
        }
    }
}
