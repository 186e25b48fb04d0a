/*
 * Shows the device's cached map in schedule mode, with each region marked by the count the
 * selected schedule stores for it. Setup happens in onResume from the device state reached through
 * the shared ScheduleManager's controller reference; nothing is drawn if the controller, its state
 * or the map data is missing. A 50 ms ticker, cleared in onPause, drives map animation and
 * performs one scale fit per start, governed by needsFit. Warnings follow: offline or connecting
 * takes precedence over the no sweep regions warning. getSweepPendingRegions lets callers read the
 * regions the map view marks as pending for sweeping.
 */
package app.schedule

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.map2.PointF
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RegionType
import app.mqtt.model.RobotStatus
import app.robot.BuildFlavor
import app.ui.AppHelper
import app.ui.binding.ScheduleSettingRegionBinding
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapToolMode
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class ScheduleMapFragment : androidx.fragment.app.Fragment(), EditListener
{

    //##################
    //mapview fields
    //##################
    private var mapView: MapView? = null
    private val disposables: CompositeDisposable = CompositeDisposable()
    // Set in onStart and cleared by the first ticker tick, so the map is fitted once each time the
    // fragment starts.
    private var needsFit: Boolean = true
    //region lifecycle
    //region onStart
    override fun onStart()
    {
        super.onStart()
        needsFit = true
    }
    //endregion


    override fun onResume()
    {
        super.onResume()
        // The controller is held weakly, so it may be gone; every later access re-reads it through
        // the reference.
        val controllerReference = this.viewModel.controllerRef
        val controller2 = controllerReference?.get()
        val cacheData = controller2?.getDeviceState()
        if (cacheData != null)
        {
            // Returning here also skips the ticker and all warnings.
            val mapCanvas = cacheData.mapData ?: return
            // The map and this fragment as edit listener are passed as weak references; the other
            // layers stay empty.
            mapView?.initLayers(
                WeakReference(mapCanvas),
                null,
                null,
                null,
                WeakReference(this)
            )
            mapView?.setMopForbiddenFeatureSupport(viewModel.hasWaterBox())
            mapView?.setShowMopForbidden(true)
            mapView?.zoomScrollToField(mapCanvas.bounds)
            val virtualWall = cacheData.virtualWall
            if (virtualWall != null)
            {
                mapView?.setVirtualWalls(virtualWall)
            }

            //region Set Regions regions
            val schedule = this.viewModel.selectedSchedule
            // Ids and counts the selected schedule already stores, or null for a new schedule.
            val selectedRegionIdList = schedule?.scheduleInfo?.region?.data
            val regions = cacheData.regions
            if (regions != null)
            {
                // Regions absent from the schedule get count 0; with duplicate ids the first match
                // wins.
                val arrList = ArrayList(
                    regions.map {
                        // each region takes the count the task stores for its id
                        val selected = selectedRegionIdList?.firstOrNull { i -> i.regionId == it.id }
                        it.copy(number = selected?.count?:0)
                    }
                )
                mapView?.setRegions(arrList)
            }
            mapView?.setRegionEditMode(MapToolMode.SCHEDULE)
            //endregion

            //region center
            val robotPose = this.viewModel.controllerRef?.get()?.getDeviceState()?.pose
            val centerPoint = mapCanvas.centroid
            mapView?.setCenter(centerPoint,false)
            // Rotation is set only when a pose exists and the map has nonzero size; yaw is negated
            // and shifted by π/2, so a yaw of π/2 gives rotation 0.
            if (robotPose != null && mapCanvas.size.x != 0 && mapCanvas.size.y != 0)
            {
                val robotPosition = PointF(robotPose.x, robotPose.y)
                mapView?.setRobotRotation((-robotPose.yaw + Math.PI / 2).toFloat())
            }
            //endregion

            disposables.add(
                Observable.interval(50, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { },
                        onNext = {
                            mapView?.updateAnimation()
                            if (!this.needsFit)
                                return@subscribeBy
                            val mapViews = mapView!!
                            var densityF: Float = resources.displayMetrics.density
                            val viewWidthDpi: Float = (mapViews.width).toFloat() / densityF + 0.5f
                            val viewHeightDpi: Float = (mapViews.height).toFloat() / densityF + 0.5f
                            val rect = mapCanvas.toRect(mapCanvas.bounds)
                            val widthDpi = rect.width().toFloat()
                            val heightDpi = rect.height().toFloat()
                            // zoom only when the map takes more than half of the view in one direction
                            if (
                                (mapViews.width != 0 && widthDpi > (viewWidthDpi / 2F))
                                || (mapViews.height != 0 && heightDpi > (viewHeightDpi / 2f))
                            )
                            {
                                // Leaves a 12 px margin and takes the smaller axis scale, e.g. a
                                // 1012×712 view with a 500×400 map gives min(2.0, 1.75) = 1.75.
                                val scale = (mapViews.width - 12).toFloat() / widthDpi
                                val heightScale = (mapViews.height - 12).toFloat() / heightDpi
                                mapViews.setScale(Math.min(scale, heightScale), true)
                            }
                            needsFit = false
                        }
                    )
            )

            //region Warnings
            val regionsMu = this.viewModel.controllerRef?.get()?.getDeviceState()?.regions?.filter { it.type == RegionType.SWEEP } ?: emptyList()
            // Counts only regions of type SWEEP.
            val regionsInCurrentMap = regionsMu.size
            val deviceStatus = this.viewModel.controllerRef?.get()?.getStateSubject()?.value
            // The return skips the no-regions check, so at most one warning shows per resume.
            if (
                deviceStatus == RobotStatus.OFFLINE
                || this.viewModel.controllerRef?.get()?.getStateSubject()?.value == RobotStatus.CONNECTING
            )
            { //OFFLINE warning
                AppHelper.showWarning(
                    requireContext(),
                    R.string.warning_device_is_offline
                )
                return
            }
            //endregion

            if (regionsInCurrentMap == 0)
            { //NO sweep regions
                AppHelper.showWarning(
                    requireContext(),
                    R.string.fragment_schedule_task_warning_no_regions_in_current_map
                )
            }
        }
    }
    //endregion

    fun getSweepPendingRegions(): List<RegionMqttModel>?
    {
        // Null when the view has not been created or was never assigned.
        val sweepRegions = mapView?.sweepPendingRegions
        return sweepRegions
    }

    private lateinit var viewModel: ScheduleManager
    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        val navfragment = requireActivity()
        viewModel = ViewModelProvider(navfragment).get(ScheduleManager::class.java)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View
    {
        val bindingLocal = ScheduleSettingRegionBinding.inflate(inflater, container, false)
        mapView = bindingLocal.mapView

        // White-background brands hide the map background image and paint the root white.
        if (BuildFlavor.instanceLazy.isWhiteBackgroundBrand)
        {
            bindingLocal.imageMapBackground.visibility = View.INVISIBLE
            bindingLocal.root.setBackgroundColor(Color.WHITE)
        }

        return bindingLocal.root
    }

    override fun onPause()
    {
        // The ticker is started again in onResume.
        disposables.clear()
        super.onPause()
    }

    override fun onDestroy()
    {
        // The ticker subscriptions live until pause. Clearing them stops further updateAnimation
        // calls on the view.
        disposables.clear()
        // After dispose the composite cannot hold new subscriptions, so this runs only when the
        // fragment is finished.
        disposables.dispose()
        super.onDestroy()
    }

    // EditListener requires these callbacks; this fragment takes no action on edit events.
    override fun onEditModeChanged(it: Boolean)
    {
    }

    override fun onSelectionChanged(changed: Boolean)
    {
    }

    override fun onEditFinished()
    {
    }
}
