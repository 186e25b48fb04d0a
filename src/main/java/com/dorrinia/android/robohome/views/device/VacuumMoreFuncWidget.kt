/*
 * Shows a four-column grid of extra vacuum functions and forwards taps on them to an activity
 * callback. The widget builds the list of ToolMenuItem cells, hands it to
 * VacuumMoreFunctionAdapter and receives taps back through CellClickListener. The cells depend on
 * the build flavor, on the presenter and on the device's manufacturer and model IDs, so
 * setDeviceViewModel rebuilds them. The adapter, the presenter and the delegate are held only
 * through WeakReference.
 */
package com.dorrinia.android.robohome.views.device

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.map.ActivityCallbackT
import app.map.CellClickListener
import app.map.DevicePresenter
import app.map.ToolMenuItem
import app.robot.BuildFlavor
import app.device3.DeviceRegistry
import app.device3.RobotCommand
import app.ui.binding.WidgetVacuumMoreBinding
import java.lang.ref.WeakReference

class VacuumMoreFuncWidget : FrameLayout, CellClickListener {
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        val binding = WidgetVacuumMoreBinding.inflate(LayoutInflater.from(context), this, true)
        recyclerView = binding.widgetVacuumMoreRecyclerview
        // The adapter gets this widget as its click listener, but only through a weak reference.
        adapter = VacuumMoreFunctionAdapter(WeakReference(this))
        recyclerView.layoutManager = GridLayoutManager(context,4)
        recyclerView.adapter = adapter
        // Property initializers run before this body, so deviceViewModel is still null here. The
        // first list therefore has only the fixed cells plus DrawingSweep when the flavor allows
        // it.
        refreshCells()
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: VacuumMoreFunctionAdapter

    private var deviceViewModel: WeakReference<DevicePresenter>? = null

    var delegate: WeakReference<ActivityCallbackT>? = null

    /**
     * Insertion order is grid order. For example, with everything enabled there are nine cells:
     * SpotClean, RegionSweep, SmartPartition, DrawingSweep, ManualControl, VirtualWall,
     * ForbidEdit, AutoExplore and EdgeSweep, laid out in rows of 4, 4 and 1.
     */
    private fun refreshCells() {
        val cellsData = mutableListOf<ToolMenuItem>()

        cellsData.add(ToolMenuItem.SpotClean)
        cellsData.add(ToolMenuItem.RegionSweep)
        // The comparison with true treats a missing presenter or a cleared reference as
        // unavailable.
        if (deviceViewModel?.get()?.isSmartPartitionAvailable() == true) {
            cellsData.add(ToolMenuItem.SmartPartition)
        }
        if (!BuildFlavor.current().isLimitedEdition) {
            cellsData.add(ToolMenuItem.DrawingSweep)
        }
        cellsData.add(ToolMenuItem.ManualControl)
        cellsData.add(ToolMenuItem.VirtualWall)
        cellsData.add(ToolMenuItem.ForbidEdit)
        // Features depending on the device's manufacturer and model
        deviceViewModel?.get()?.getDeviceRef()?.get()?.getDevice()?.let {
            // If either ID is null, return@let skips both model checks and keeps the cells added
            // so far.
            val mid = it.manufacturerId?.toInt() ?: return@let
            val pid = it.modelId?.toInt() ?: return@let
            if (DeviceRegistry.instance.supportsFeature(RobotCommand.AUTO_EXPLORE, mid, pid)) {
                cellsData.add(ToolMenuItem.AutoExplore)
            }
            if (DeviceRegistry.instance.supportsFeature(RobotCommand.EDGE_SWEEP, mid, pid)) {
                cellsData.add(ToolMenuItem.EdgeSweep)
            }
        }

        adapter.setCellData(cellsData)
        // The whole list is replaced, so the adapter reloads everything.
        adapter.notifyDataSetChanged()
    }

    /**
     * If the delegate is unset or already collected, a tap does nothing.
     */
    override fun onCellClick(cell: ToolMenuItem) {
        when (cell) {
            is ToolMenuItem.SpotClean -> {
                delegate?.get()?.onSpotClean()
            }

            is ToolMenuItem.RegionSweep -> {
                delegate?.get()?.onRegionSweep()
            }

            is ToolMenuItem.SmartPartition -> {
                delegate?.get()?.onSmartPartition()
            }

            is ToolMenuItem.ManualControl -> {
                delegate?.get()?.onManualControl()
            }

            is ToolMenuItem.VirtualWall -> {
                delegate?.get()?.onVirtualWall()
            }

            is ToolMenuItem.ForbidEdit -> {
                delegate?.get()?.onForbidEdit()
            }

            is ToolMenuItem.DrawingSweep -> {
                delegate?.get()?.onDrawingSweep()
            }

            is ToolMenuItem.AutoExplore -> {
                delegate?.get()?.onAutoExplore()
            }

            is ToolMenuItem.EdgeSweep -> {
                delegate?.get()?.onEdgeSweep()
            }
        }
    }

    /**
     * Rebuilds the cells at once so that presenter-dependent entries appear.
     */
    fun setDeviceViewModel(deviceViewModel: WeakReference<DevicePresenter>) {
        this.deviceViewModel = deviceViewModel
        refreshCells()
    }
}
