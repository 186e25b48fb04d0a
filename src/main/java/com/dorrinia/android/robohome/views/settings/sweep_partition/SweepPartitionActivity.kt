/*
 * A settings screen where the user switches a device's smart partition feature on or off and picks
 * a partition size on a seek bar, with a map preview of the result. onCreate binds the views and
 * hands the view model a weak listener; the view model then reports changes back through the
 * PartitionListener callbacks. Each onStart sets up visibility and the three map layers, draws two
 * embedded RLE maps and a generated sweep path, and starts a 50 ms animation tick that onStop
 * cancels. Seek bar progress becomes a size in metres that is previewed on every change and saved
 * only when the drag ends. Rx work runs on the computation scheduler, results are applied on the
 * main thread, and every subscription goes into one CompositeDisposable that onDestroy disposes.
 */
package com.dorrinia.android.robohome.views.settings.sweep_partition

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import ai.taldabex.android.vacuum.R
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import app.ui.binding.SweepPartitionBinding
import app.device3.DeviceManager
import app.device3.TrackQueue
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import logging.Logger
import app.map2.MapCanvas
import app.map2.MapSnapshot
import app.map2.PointF
import app.map2.RleDecoder
import app.map2.Size
import app.mqtt.model.RobotStatus
import partition.PartitionListener
import partition.SweepPartitionViewModel
import app.ui.AppHelper
import alexa.AreaUnit
import alexa.errorHandler
import alexa.UnitConverter
import alexa.GuideSettings
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * The activity is itself the toolbar, seek bar, switch and view model listener, so all UI and
 * device events call back into this one instance and share its fields.
 */
class SweepPartitionActivity : BaseActivity(), TitleBarListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
    PartitionListener {
    private lateinit var mapView: MapView
    private lateinit var layoutSmartPartition: ConstraintLayout
    private lateinit var switchSmartPartition: Switch
    private lateinit var textSmartPartitionDesc: TextView
    private lateinit var textPartitionSize: TextView
    private lateinit var textPartitionSizeData: TextView
    private lateinit var layoutPartitionSize: ConstraintLayout
    private lateinit var seekbarPartitionSize: SeekBar
    private lateinit var textPartitionSizeDesc: TextView
    /**
     * Holds the last loading dialog created by onStopTrackingTouch, so that a new save or a toggle
     * dismisses it first.
     */
    private var progressDialog: LoadingDialog? = null
    /**
     * Set only for user drags in onProgressChanged and cleared in onStopTrackingTouch. As a
     * result, a save is sent at most once per drag, and programmatic progress changes such as
     * updatePartitionSize never trigger one.
     */
    private var pendingSeekProgress: Int? = null
    private lateinit var viewModel: SweepPartitionViewModel
    /**
     * Kept apart from disposables so that onStop can cancel the animation ticker while the other
     * subscriptions continue until onDestroy.
     */
    private var mapRefreshTask: Disposable? = null
    private var previewTask: Disposable? = null
    /**
     * A monotonically increasing path index, used by showPartitionPreview to tag each new preview
     * path.
     */
    private var partitionIndex = 0
    /**
     * Assigned in onCreate after the seek bar listener is registered, so the text-updating paths
     * check isInitialized before using it.
     */
    private lateinit var dataFormat: String
    private val disposables = CompositeDisposable()
    /**
     * The three layers are passed to mapView only as weak references, so these fields are what
     * keep them alive for the activity's lifetime.
     */
    private val exploreLayer = MapCanvas()
    private val smartLayer = MapCanvas()
    private val pathLayer = TrackQueue()

    companion object {

        // Samples a circle arc by stepping x by 0.05 from start.x toward end.x, with end.x
        // excluded. Each y comes from the circle equation cy ± sqrt(r² − (x − cx)²). For example,
        // center (0,0), r 0.3 and x from −0.3 to 0 give about six points rising from y 0 toward
        // 0.3. If start.x equals end.x, the result is empty.
        private fun computeArcPoints(center: PointF, radius: Float, start: PointF, end: PointF): MutableList<PointF> {
            val result = mutableListOf<PointF>()
            val steppingResolution = 0.05f
            val r2 = radius * radius
            // The sign of the step follows the direction of travel, so each loop moves x toward
            // end.x and ends.
            val isLeftToRight = start.xCoordinate <= end.xCoordinate
            val actualResolution = if (isLeftToRight) steppingResolution else -steppingResolution
            var currentX = start.xCoordinate
            if (isLeftToRight) {
                while (currentX < end.xCoordinate) {
                    val dx = (currentX - center.xCoordinate).pow(2)
                    // Inside this loop start.x ≤ end.x, so the positive root is taken and the
                    // points lie above the center.
                    var currentY = if (start.xCoordinate > end.xCoordinate) {
                        -sqrt(r2 - dx) + center.yCoordinate
                    } else {
                        sqrt(r2 - dx) + center.yCoordinate
                    }

                    // When float stepping puts x outside the circle, sqrt of a negative number
                    // gives NaN, so y falls back to the center's y.
                    if (r2 - dx < 0) {
                        currentY = center.yCoordinate
                    }

                    result.add(PointF(currentX, currentY))
                    currentX += actualResolution
                }
            } else {
                while (currentX > end.xCoordinate) {
                    val dx = (currentX - center.xCoordinate).pow(2)
                    // Inside this loop start.x > end.x, so the negative root is taken and the
                    // points lie below the center.
                    var currentY = if (start.xCoordinate > end.xCoordinate) {
                        -sqrt(r2 - dx) + center.yCoordinate
                    } else {
                        sqrt(r2 - dx) + center.yCoordinate
                    }

                    if (r2 - dx < 0) {
                        currentY = center.yCoordinate
                    }

                    result.add(PointF(currentX, currentY))
                    currentX += actualResolution
                }
            }

            return result
        }

        // Like computeArcPoints but with a finer step of 0.01, and it only walks left to right. A
        // positive dir gives the upper half and any other value gives the lower half. The path
        // builder calls it with center x at xC + 0.09, radius 0.09 and x from xC to xC + 0.18,
        // which gives about 18 points forming a half circle between two sweep columns. If start.x
        // ≥ end.x, it returns an empty list.
        private fun computeArcPointsDirected(center: PointF, radius: Float, start: PointF, end: PointF, dir: Int): MutableList<PointF> {
            val result = mutableListOf<PointF>()
            val steppingResolution = 0.01f
            var currentX = start.xCoordinate
            val r2 = radius.pow(2)

            while (currentX < end.xCoordinate) {
                val dx = (currentX - center.xCoordinate).pow(2)
                var currentY = if (dir > 0) {
                    sqrt(r2 - dx) + center.yCoordinate
                } else {
                    -sqrt(r2 - dx) + center.yCoordinate
                }
                if (r2 - dx < 0) {
                    currentY = center.yCoordinate
                }
                result.add(PointF(currentX, currentY))
                currentX += steppingResolution
            }

            return result
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = SweepPartitionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // ViewModelProvider scopes the view model to this activity, so the same instance survives
        // configuration changes while the views are re-bound.
        viewModel = ViewModelProvider(this).get(SweepPartitionViewModel::class.java)
        // The weak reference keeps the view model from holding the activity alive after it is
        // destroyed.
        viewModel.setListener(WeakReference(this))
        binding.toolbar.setDelegate(this)
        mapView = binding.mapView
        layoutSmartPartition = binding.layoutSmartPartition
        switchSmartPartition = binding.switchSmartPartition
        textSmartPartitionDesc = binding.textSmartPartitionDesc
        textPartitionSize = binding.textPartitionSize
        textPartitionSizeData = binding.textSizeData
        layoutPartitionSize = binding.layoutPartitionSize
        seekbarPartitionSize = binding.seekbarPartitionSize
        textPartitionSizeDesc = binding.textPartitionSizeDesc
        seekbarPartitionSize.setOnSeekBarChangeListener(this)
        // Progress 0..300 maps to a partition size of 3.00..6.00 m through 3 + progress × 0.01.
        seekbarPartitionSize.max = 300
        val deviceId = intent.getStringExtra("INTENT.INTENT_DEVICE_ID")
        // Without the extra, no device is set, and the view model's flags and sizes come from
        // whatever it holds by default.
        if (deviceId != null) {
            viewModel.setDevice(DeviceManager.getInstance().getDeviceRefById(deviceId))
        }
        // The switch listener is attached only when the feature is available. When it is not,
        // onStart hides the switch.
        if (viewModel.isSmartPartitionAvailable) {
            switchSmartPartition.setOnCheckedChangeListener(this)
        }
        // The meter pattern takes a Float with two decimals and the feet pattern takes an integer.
        // Every formatting call site therefore converts feet to Int, and a mismatch is caught as
        // IllegalArgumentException.
        dataFormat = when (GuideSettings.instance.areaUnit) {
            AreaUnit.UNIT_METER -> "%.2f " + getString(R.string.activity_sweep_partition_text_unit_meter)
            AreaUnit.UNIT_FEET -> "%2d " + getString(R.string.activity_sweep_partition_text_unit_feet)
        }
    }

    override fun onStart() {
        super.onStart()
        // Hides the whole smart partition row when the feature is unavailable. Otherwise the
        // switch is synced to the current state, and the size controls are hidden while smart
        // partition is on.
        if (!viewModel.isSmartPartitionAvailable) {
            layoutSmartPartition.visibility = View.GONE
            switchSmartPartition.visibility = View.GONE
            textSmartPartitionDesc.visibility = View.GONE
            updatePartitionSize()
        } else {
            switchSmartPartition.isChecked = viewModel.isSmartPartitionEnabled
            if (viewModel.isSmartPartitionEnabled) {
                hidePartitionSize(true)
            }
            updatePartitionSize()
        }
        // The second layer slot is left null. The explore, smart and path layers go into the other
        // slots.
        mapView.initLayers(WeakReference(exploreLayer), null, WeakReference(smartLayer), WeakReference(pathLayer))
        mapView.setPathWidth(resources.displayMetrics.density * 1.5f, false)
        // The sweep path preview is hidden whenever smart partition is enabled, because the
        // preview only shows the manual size.
        mapView.setPathHidden(viewModel.isSmartPartitionEnabled)
        // Both embedded maps are redrawn on every onStart, and each draw replaces the layer's
        // content.
        drawExploredMap()
        if (!viewModel.isSmartPartitionEnabled) {
            // The preview is built only when manual partitioning is active.
            showPartitionPreview(viewModel.partitionSize)
            mapView.hideSmartArea()
        } else {
            mapView.showSmartArea()
        }
        drawSmartPartitionMap()
        // Ticks about 20 times a second on the computation scheduler and drives mapView animation
        // on the main thread. The disposable is kept both here and in disposables, so onDestroy
        // also covers it.
        val refresh = Observable.interval(50L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = errorHandler, onNext = {
                mapView.updateAnimation()
            })
        this@SweepPartitionActivity.disposables.add(refresh)
        mapRefreshTask = refresh
    }

    override fun onStop() {
        super.onStop()
        // Stops the ticker while the screen is not visible, and onStart creates a fresh one.
        mapRefreshTask?.dispose()
        mapRefreshTask = null
    }

    override fun onDestroy() {
        // Disposes every pending preview, map decode, save and toggle request, so no callback
        // touches the views after destruction.
        disposables.dispose()
        disposables.clear()
        // Releases the view model before super.onDestroy.
        viewModel.release()
        super.onDestroy()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        if (element == TitleBarAction.BACK) {
            finish()
        }
    }

    override fun onPartitionSizeChanged(partitionSize: Float) {
        // The passed value is ignored, and updatePartitionSize re-reads viewModel.partitionSize.
        updatePartitionSize()
    }

    override fun onSmartPartitionChanged(enabled: Boolean) {
        // Setting isChecked calls onCheckedChanged. That call returns at its first check when the
        // view model already holds the same value.
        switchSmartPartition.isChecked = enabled
        // The size controls are hidden only when smart partition is enabled, available and
        // supported by firmware. Otherwise they stay visible.
        hidePartitionSize(enabled && viewModel.isSmartPartitionAvailable && viewModel.isFirmwareSupported)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Filters out programmatic changes that match the current state, including the reverts
        // below. For example, with the state false the user checks true, the revert sets false,
        // and the resulting call returns here.
        if (isChecked == viewModel.isSmartPartitionEnabled) return
        // Each early return sets the switch back to its previous value and leaves the device
        // setting unchanged.
        if (!viewModel.isFirmwareSupported) {
            switchSmartPartition.isChecked = !isChecked
            AppHelper.showToast(this, R.string.activity_sweep_partition_warning_smart_partition_firmware_require)
            return
        }
        // Closes a loading dialog left over from a partition size save before starting the toggle
        // request.
        progressDialog?.dismiss()
        if (viewModel.isOperationForbidden) {
            switchSmartPartition.isChecked = !isChecked
            AppHelper.showToast(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        val dialog = LoadingDialog.Builder(this).build()
        // The request emits the state the device ends up with, so the UI follows that reported
        // value rather than the requested one.
        val update = viewModel.setDyeingMapFeature(isChecked)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                dialog.dismiss()
                AppHelper.showToast(this, R.string.activity_weep_partition_warning_failed_to_enable_smart_partition)
                switchSmartPartition.toggle()
            }, onSuccess = { enabled ->
                dialog.dismiss()
                if (enabled != isChecked) {
                    // The device reported a different state than requested, so the switch is
                    // toggled back to match it.
                    AppHelper.showToast(this, R.string.activity_weep_partition_warning_failed_to_enable_smart_partition)
                    switchSmartPartition.toggle()
                } else {
                    // The reported state matched the request.
                    AppHelper.showToast(this, R.string.activity_sweep_partition_warning_effect_in_next_clean)
                }
                hidePartitionSize(enabled)
                if (enabled) {
                    mapView.showSmartArea()
                } else {
                    mapView.hideSmartArea()
                }
                mapView.setPathHidden(enabled)
            })
        // Stored in disposables so that onDestroy cancels a request that is still pending.
        this@SweepPartitionActivity.disposables.add(update)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // For example, progress 150 gives 4.5 m. The preview is redrawn for every change,
        // including programmatic ones from updatePartitionSize.
        val partitionSize = 3 + progress * 0.01f
        showPartitionPreview(partitionSize)
        Logger.debug("progress: $progress, size: $partitionSize")
        // Programmatic changes stop here, so only a user drag marks a pending save or rewrites the
        // size text.
        if (!fromUser) return
        pendingSeekProgress = progress
        if (this::dataFormat.isInitialized && this::textPartitionSizeData.isInitialized) {
            try {
                textPartitionSizeData.text = when (GuideSettings.instance.areaUnit) {
                    AreaUnit.UNIT_METER -> String.format(dataFormat, partitionSize)
                    // Feet are truncated to an integer, so 4.5 m is shown as the whole-number part
                    // of metersToFeet(4.5).
                    AreaUnit.UNIT_FEET -> String.format(dataFormat, UnitConverter.metersToFeet(partitionSize).toInt())
                }
            } catch (e: IllegalArgumentException) {
                // the format does not match the value, keep the previous text
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Returns without saving when the user touched the bar but did not move it since the last
        // save.
        val progress = pendingSeekProgress ?: return
        pendingSeekProgress = null
        progressDialog?.dismiss()
        val dialog = LoadingDialog.Builder(this).build()
        progressDialog = dialog
        // Uses the same formula as onProgressChanged, so the saved size matches the last previewed
        // one.
        val partitionSize = 3 + progress * 0.01f
        showPartitionPreview(partitionSize)
        // The request emits whether the save succeeded. Both outcomes end in updatePartitionSize,
        // which resets the bar and text to the view model's value.
        val save = viewModel.setPartitionSize(partitionSize)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                dialog.dismiss()
                AppHelper.showToast(this, R.string.activity_sweep_partition_warning_failed_to_save)
                updatePartitionSize()
            }, onSuccess = { saved ->
                dialog.dismiss()
                if (!saved) {
                    // On failure the bar is not left at the user's position, because the
                    // updatePartitionSize call below restores the stored size.
                    AppHelper.showToast(this, R.string.activity_sweep_partition_warning_failed_to_save)
                } else {
                    // A successful save shows the next-clean notice only while the robot is
                    // cleaning, returning to charge or paused mid-clean. Other states, or a
                    // missing device, show nothing.
                    when (viewModel.device?.get()?.getStateSubject()?.value) {
                        RobotStatus.BACK_TO_CHARGE,
                        RobotStatus.SWEEPING,
                        RobotStatus.SWEEPING_PAUSED,
                        RobotStatus.SWEEP_SPOT,
                        RobotStatus.SWEEP_SPOT_PAUSED,
                        RobotStatus.REGION_SWEEP,
                        RobotStatus.REGION_SWEEP_PAUSED,
                        RobotStatus.SMART_SWEEP,
                        RobotStatus.SMART_SWEEP_PAUSE,
                        RobotStatus.DRAWING_SWEEP,
                        RobotStatus.DRAWING_SWEEP_PAUSED ->
                            AppHelper.showToast(this, R.string.activity_sweep_partition_warning_effect_in_next_clean)
                        else -> {
                        }
                    }
                }
                updatePartitionSize()
            })
        // Stored in disposables so that onDestroy cancels a save that is still pending.
        this@SweepPartitionActivity.disposables.add(save)
    }

    /**
     * Builds the preview path in map metres for a partition of side s, starting at (−4.75, −4.75).
     * The path is a square outline with corner arcs of radius 0.3, followed by vertical sweep
     * columns 0.18 apart. It is applied through Observable.map, so it runs on the computation
     * scheduler.
     */
    private class SmartPartitionPathBuilder : (Float) -> ArrayList<PointF> {
        override fun invoke(partitionSize: Float): ArrayList<PointF> {
            val path = ArrayList<PointF>()
            val s = partitionSize
            val startPoint = PointF(-4.75f, -4.75f)
            val arcRadius = 3 * 0.1f

            // outer ring
            path.add(startPoint)
            path.addAll(computeArcPoints(
                PointF(startPoint.xCoordinate + arcRadius, startPoint.yCoordinate + s - arcRadius), arcRadius,
                PointF(startPoint.xCoordinate, startPoint.xCoordinate + s - arcRadius),
                PointF(startPoint.xCoordinate + arcRadius, startPoint.xCoordinate + s)
            ))

            path.addAll(computeArcPoints(
                PointF(startPoint.xCoordinate + s - arcRadius, startPoint.yCoordinate + s - arcRadius), arcRadius,
                PointF(startPoint.xCoordinate + s - arcRadius, startPoint.yCoordinate + s),
                PointF(startPoint.xCoordinate + s, startPoint.yCoordinate + s - arcRadius)
            ))

            path.addAll(computeArcPoints(
                PointF(startPoint.xCoordinate + s - arcRadius, startPoint.yCoordinate + arcRadius), arcRadius,
                PointF(startPoint.xCoordinate + s, startPoint.yCoordinate + arcRadius),
                PointF(startPoint.yCoordinate + s - arcRadius, startPoint.yCoordinate)
            ))

            path.addAll(computeArcPoints(
                PointF(startPoint.xCoordinate + arcRadius, startPoint.yCoordinate + arcRadius), arcRadius,
                PointF(startPoint.xCoordinate + arcRadius, startPoint.yCoordinate),
                PointF(startPoint.xCoordinate, startPoint.yCoordinate + arcRadius)
            ))

            // For s = 3, columns are added while xC + 0.36 < −1.75, which gives about 15 columns
            // ending near x −2.05.
            var xC = startPoint.xCoordinate
            var endXC: PointF
            var startXC: PointF
            var yC = startPoint.yCoordinate + 0.18f
            var backSteps = startPoint.xCoordinate + s - 0.18f
            var i = 1
            // The turn radius is half the column spacing, so each half-circle turn spans exactly
            // from one column to the next.
            val R = 0.18f / 2

            // back-and-forth sweep lines joined by half-circle turns, alternating direction
            while (xC + 2 * 1 * 0.18f < startPoint.xCoordinate + s) {
                xC += 0.18f
                // The first point is placed near yC and the second near backSteps, each pulled
                // inward by R. The turn arc is then drawn at the second point's height.
                if (i > 0) {
                    endXC = PointF(xC, yC + R)
                    startXC = PointF(xC, backSteps - R)
                } else {
                    endXC = PointF(xC, yC - R)
                    startXC = PointF(xC, backSteps + R)
                }
                path.add(endXC)
                path.add(startXC)
                val turnX = xC + R
                val turnPoint1 = PointF(turnX, startXC.yCoordinate)
                val turnPoint2 = PointF(xC, startXC.yCoordinate)
                val turnPoint3 = PointF(xC + 0.18f, startXC.yCoordinate)

                // A positive i puts the turn on the upper half of the circle, and a negative i
                // puts it on the lower half.
                path.addAll(computeArcPointsDirected(
                    turnPoint1, R, turnPoint2, turnPoint3, i
                ))

                // Flipping i swaps yC and backSteps, so the next column runs the opposite way and
                // the path snakes.
                i *= -1
                if (i > 0) {
                    yC = startPoint.yCoordinate + 0.18f
                    backSteps = startPoint.yCoordinate + s - 0.18f
                } else {
                    yC = startPoint.yCoordinate + s - 0.18f
                    backSteps = startPoint.yCoordinate + 0.18f
                }
            }

            // A final point at the right edge of the partition, at the last column's starting
            // height, ends the path.
            path.add(PointF(startPoint.xCoordinate + s, yC))
            return path
        }

    }

    /**
     * Used as onError for the smart map, so decode failures are only logged and not passed to
     * errorHandler.
     */
    private class SmartMapErrorLogger : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            Logger.error(t, "failed to draw the smart partition map")
        }
    }

    /**
     * Used as onError for the explored map, so its decode failures are likewise only logged.
     */
    private class ExploreMapErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            Logger.error(e, "failed to draw the explored map")
        }
    }

    /**
     * Turns a base64 RLE string into a 210 × 210 grid with 0.05 m cells anchored at (−5.25,
     * −5.25), a 10.5 m square centred on the origin. The preview path starting at −4.75 therefore
     * sits 0.5 m inside it. The timestamp is the current time.
     */
    private class SmartMapDecoder : (String) -> MapSnapshot {
        override fun invoke(b64Map: String): MapSnapshot {
            val mapData = Base64.decode(b64Map, Base64.DEFAULT)
            // A null result from RleDecoder throws here, and the error reaches
            // SmartMapErrorLogger.
            val quantizedData = RleDecoder.decode(mapData)!!
            val origin = PointF(-5.25f, -5.25f)
            val size = Size(210, 210)
            val resolution = PointF(0.05f, 0.05f)

            return MapSnapshot(
                origin,
                size,
                resolution,
                Date().time,
                quantizedData
            )
        }
    }

    /**
     * Uses the same origin, size and resolution as SmartMapDecoder, so the explored and smart
     * layers line up cell for cell.
     */
    private class ExploreMapDecoder : (String) -> MapSnapshot {
        override fun invoke(bs: String): MapSnapshot {
            val m = Base64.decode(bs, Base64.DEFAULT)
            val map = RleDecoder.decode(m)!!
            val originCoordinates = PointF(-5.25f, -5.25f)
            val sizeMap = Size(210, 210)
            val resolutionMap = PointF(0.05f, 0.05f)

            return MapSnapshot(
                originCoordinates,
                sizeMap,
                resolutionMap,
                Date().time,
                map
            )
        }

    }

    /**
     * The path is built on the computation scheduler and applied on the main thread. Each
     * preview gets the next partitionIndex: the same value goes to pathLayer and to setPathIndex
     * before the counter is incremented. A newer preview replaces one that is still pending.
     */
    private fun showPartitionPreview(partitionSize: Float) {
        // CompositeDisposable.remove also disposes the removed item, so a pending preview is
        // cancelled before its path is applied.
        previewTask?.let { this@SweepPartitionActivity.disposables.remove(it) }
        val path = Observable.just(partitionSize)
            .subscribeOn(Schedulers.computation())
            .map(SmartPartitionPathBuilder())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = errorHandler, onNext = {
                pathLayer.update(it, 0, partitionIndex)
                mapView.setPathIndex(partitionIndex++)
            })

        previewTask = path
        this@SweepPartitionActivity.disposables.add(path)
    }

    /**
     * GONE collapses the size rows so they take no space in the layout, not just invisible.
     */
    private fun hidePartitionSize(hidden: Boolean) {
        val visibilityFlag = if (hidden) View.GONE else View.VISIBLE
        textPartitionSize.visibility = visibilityFlag
        textPartitionSizeData.visibility = visibilityFlag
        layoutPartitionSize.visibility = visibilityFlag
        textPartitionSizeDesc.visibility = visibilityFlag
    }

    /**
     * Shows the view model's stored size and moves the seek bar to match. Moving the bar calls
     * onProgressChanged with fromUser false, which redraws the preview.
     */
    private fun updatePartitionSize() {
        val partitionSize = viewModel.partitionSize
        if (this::textPartitionSizeData.isInitialized && this::dataFormat.isInitialized) {
            try {
                textPartitionSizeData.text = when (GuideSettings.instance.areaUnit) {
                    AreaUnit.UNIT_METER -> String.format(dataFormat, partitionSize)
                    AreaUnit.UNIT_FEET -> String.format(dataFormat, UnitConverter.metersToFeet(partitionSize).toInt())
                }
            } catch (e: IllegalArgumentException) {
                // the format does not match the value, keep the previous text
            }
        }
        // The inverse of the progress formula: for example, 4.5 m gives (4.5 − 3) / 0.01 = 150.
        // toInt truncates, so a quotient that lands just under a whole number moves one step
        // lower.
        seekbarPartitionSize.progress = ((partitionSize - 3) / 0.01f).toInt()
    }

    private fun drawSmartPartitionMap() {
        // The embedded map is decoded off the main thread. On success, the smart layer is replaced
        // and the view zooms to that layer's bounds.
        val drawMap = Observable.just("UkxFgX9ErAAAgf8Agf8Agf8Agf8AgfYAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoE\ngQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwA\ngZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwF\ngSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoE\ngQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwA\ngZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwF\ngSoEgQwAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwF\ngTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYA\ngZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgYkGB4FIAIGJBoE9B4EM\nAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJ\nBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9\nB4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EM\nAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJ\nBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9\nB4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EM\nAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJ\nBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9\nB4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EM\nAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJ\nBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9\nB4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EM\nAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJ\nBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9\nB4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EM\nAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJ\nBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBgCBPAeBDACB\niQYAgTwHgQwAgYkGAIE8B4EMAIGJBgCBPAeBDACBiQYAgTwHgQwAgYkGAIE8B4EMAIGJBgCBPAeB\nDACBiQYAgTwHgQwAgYkGAIE8B4EMAIGJBgCBPAeBDACBiQYAgTwHgQwAgYkGAIE8B4EMAIGJBgCB\nPAeBDACBiQYAgTwHgQwAgYkGAIE8B4EMAIGJBgCBPAeBDACBiQYAgTwHgQwAgYkGAIE8B4EMAIGJ\nBgCBPAeBDACBiQYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwH\ngZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYA\ngTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwH\ngZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYA\ngTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgRIHgcAAgRIHgcAAgRIH\ngcAAgRIHgcAAgRIHgcAAgRIHgcAAgRIHgcAAgRIHgcAAgRIHgf8Agf8Agf8Agf8Agf8Agf8AgcYA\n")
            .subscribeOn(Schedulers.computation())
            .map(SmartMapDecoder())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = SmartMapErrorLogger(), onNext = {
                smartLayer.update(it)
                mapView.zoomSmartAreaToField(smartLayer.bounds)
            })
        this@SweepPartitionActivity.disposables.add(drawMap)
    }

    private fun drawExploredMap() {
        // Drawn before the smart map in onStart. On success, the view zooms to the explored bounds
        // and centres on (0, 0), which is the middle of the 10.5 m grid.
        val drawMap = Observable.just("UkxFgX9ErAAAgf8Agf8Agf8AgU8AgcrIgQgAgcrIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjI\ngcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHF\nMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKB\nA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPI\ngQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEI\nAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADI\nyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiB\nxTKBA8iBCADIyIHFMoEDyIEIAMjIgZwygSzIgQgAyMiBnDKBLMiBCADIyIGcMoEsyIEIAMjIgZwy\nyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEyAMjIgZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEyAMjI\ngZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEyAMjIgZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEy\nAMjIgZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEyAMjIgZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLI\nyIEyAMjIgZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEyAMjIgZwyyMiBMgDIyIGcMoEsyIEIAMjI\ngYkygT/IgQgAyMiBnDKBLMiBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHF\nMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKB\nA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPI\ngQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEI\nAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADI\nyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiB\nxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUy\ngQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoED\nyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iB\nCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgA\nyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjI\ngcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHF\nMoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYky\nyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjI\ngYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEI\nAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoED\nyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7\nMoEDyIEIAMjIgYkyyIE7MoEDyIEIAIGNyIE7MsjIgQgAgY3IgToygQPIgQgAgY3IgTsyyMiBkgCB\nA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iB\nkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKB\nA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iB\nOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCB\nA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iB\nkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKB\nA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iB\nOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCB\nA8iBOjKBA8iBkgCBA8iBETKBLMiBkgCBA8iBETKBLMiBkgCBA8iBETKBLMiBkgCBA8iBETLIyIG8\nAIEDyIERMsjIgbwAgQPIgREyyMiBvACBA8iBETLIyIG8AIEDyIERMsjIgbwAgQPIgREyyMiBvACB\nFsiBvACBFsiBvACBFsiB/wCB/wCB/wCB/wCB/wCBHwA=\n")
            .subscribeOn(Schedulers.computation())
            .map(ExploreMapDecoder())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ExploreMapErrorLogger(), onNext = {
                exploreLayer.update(it)
                mapView.zoomScrollToField(exploreLayer.bounds)
                mapView.setCenter(PointF(0.0f, 0.0f), false)
            })
        this@SweepPartitionActivity.disposables.add(drawMap)
    }


}
