/*
 * Shows the map for a smart-sweep schedule and lets the user pick rooms on it. The activity-scoped
 * ScheduleManager from onAttach supplies the device controller and the selected schedule. onStart
 * reads the cached device state once, loads it into the MapView, starts a 50 ms ticker that
 * animates the map and fits its scale once after each resume, shows a warning if needed, and then
 * applies the schedule's rooms. The chosen rooms are read back through scheduleSmartSweepInfo.
 */
package app.schedule

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.map2.PointF
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RegionType
import app.mqtt.model.RobotStatus
import app.robot.BuildFlavor
import app.ui.AppHelper
import app.ui.binding.SmartSweepBinding
import ai.taldabex.android.vacuum.R
import com.dorrinia.android.common_models.moshi.ScheduleSmartSweepInfo
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapEditMode
import com.dorrinia.android.robohome.views.controls.map_view.MapToolMode
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class SmartSweepScheduleFragment : Fragment(), EditListener {

    private var mapView: MapView? = null
    /**
     * Set on every resume and cleared by the first tick that handles it, so the scale is fitted
     * once per resume rather than on every tick.
     */
    private var needsFit = true
    private val disposables = CompositeDisposable()

    private lateinit var viewModel: ScheduleManager

    /**
     * The fragment passes itself as the edit listener in initLayers, but it ignores these edit
     * events.
     */
    override fun onEditModeChanged(inEditMode: Boolean) {}

    override fun onSelectionChanged(selected: Boolean) {}

    override fun onEditFinished() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Because the provider is scoped to the activity, this fragment shares one ScheduleManager
        // with every other fragment of the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(ScheduleManager::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = SmartSweepBinding.inflate(inflater, container, false)
        mapView = binding.mapView
        if (BuildFlavor.instance.isWhiteBackgroundBrand) {
            binding.backgroundImage.visibility = View.INVISIBLE
            binding.root.setBackgroundColor(Color.WHITE)
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        needsFit = true
    }

    override fun onStart() {
        super.onStart()

        // Before initLayers
        val cacheData = viewModel.controllerRef?.get()?.getDeviceState() ?: return
        val mapData = cacheData.mapData ?: return
        val dyeingMapData = cacheData.dyeingMapData
        // Layers, zoom and smart-area layers are set up only when dyeing map data exists; the
        // later calls still run without it.
        if (dyeingMapData != null) {
            mapView?.initLayers(WeakReference(mapData), null, WeakReference(dyeingMapData), null, WeakReference(this))
            mapView?.setMopForbiddenFeatureSupport(viewModel.hasWaterBox())
            mapView?.setShowMopForbidden(true)
            mapView?.zoomScrollToField(mapData.bounds)
            mapView?.showSmartAreaLayers()
        }

        // After initLayers
        mapView?.setSmartAreaCleanOrderVisible(true)


        cacheData.virtualWall?.let {
            mapView?.setVirtualWalls(it)
        }

        // Only forbidden and mop-forbidden regions are drawn; every other region type is dropped.
        val displayedRegions = ArrayList<RegionMqttModel>()
        cacheData.regions?.forEach{ region ->
            when(region.type){
                RegionType.FORBIDDEN, RegionType.MOP_FORBIDDEN -> {
                    displayedRegions.add(region)
                }
                else -> {
                    // Ignored.
                }
            }
        }
        // displayed restricted regions
        mapView?.setRegions(displayedRegions)


        val center = mapData.centroid
        mapView?.setCenter(center, false)
        mapView?.setRegionEditMode(MapToolMode.SCHEDULE)

        cacheData.pose?.let { pose ->
            if (mapData.size.x != 0 && mapData.size.y != 0) {
                PointF(pose.x, pose.y)
                mapView?.setRobotRotation(
                    (Math.PI / 2 - pose.yaw).toFloat()
                )
            }
        }


        // Update animation and view size based variable
        val subscription = Observable.interval(50, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy({}) {
                mapView?.updateAnimation()
                if (needsFit) {
                    val d = resources.displayMetrics.density
                    // Converts pixels to dp, rounded by adding 0.5; for example, 1080 px at
                    // density 3 gives 360.5.
                    val windowW = mapView!!.width / d + 0.5f
                    val windowH = mapView!!.height / d + 0.5f

                    val rect = mapData.toRect(mapData.bounds)
                    val mapW = rect.width().toFloat()
                    val mapH = rect.height().toFloat()

                    // && binds tighter than ||, so the map is rescaled if it is wider than half
                    // the window or taller than half the window. The scale is the smaller of the
                    // two pixel-minus-12 ratios: 1080 px over a width of 200 gives 5.34, 1500 px
                    // over a height of 400 gives 3.72, and 3.72 is used.
                    if (mapView!!.width != 0 && mapW > windowW / 2 || mapView!!.height != 0 && mapH > windowH / 2) {
                        val sR = (mapView!!.width - 12) / mapW
                        val sC = (mapView!!.height - 12) / mapH
                        val s = Math.min(sR, sC)
                        mapView!!.setScale(s, true)
                    }
                    // Cleared even when no rescale happened, so the fit is not retried until the
                    // next resume.
                    needsFit = false
                }
            }
        disposables.add(subscription)


        val deviceStatus = viewModel.controllerRef?.get()?.getStateSubject()?.value
        val areaInfo = cacheData.smartAreaProperty?.data
        // A device that is offline or still connecting gets the offline warning instead of the
        // missing-data check.
        if (deviceStatus == RobotStatus.OFFLINE || viewModel.controllerRef?.get()?.getStateSubject()?.value == RobotStatus.CONNECTING) {
            AppHelper.showAlert(requireContext(), R.string.warning_device_is_offline)
        } else {
            if (areaInfo == null || areaInfo.isEmpty()) {
                AppHelper.showAlert(requireContext(), R.string.fragment_schedule_task_text_no_smart_sweep_data_warning)
            }

        }

        viewModel.controllerRef?.get()?.getDeviceState()?.smartSweepData
        // onStart runs on the main thread, so this refresh runs at once, after the map has been
        // set up above.
        requireActivity().runOnUiThread{
            refreshSmartSweepMap()
        }


    }

    override fun onStop() {
        // Stops the ticker added in onStart; the next start adds a new one.
        disposables.clear()
        super.onStop()
    }

    override fun onDestroyView() {
        // Dropping the view lets it be collected, and getters and callbacks that use mapView then
        // do nothing.
        mapView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // After dispose, the container throws away anything added to it later.
        disposables.dispose()
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Reads the device state again, so it shows the current cache rather than the snapshot taken
     * in onStart.
     */
    private fun refreshSmartSweepMap() {
        val cacheData = viewModel.controllerRef?.get()?.getDeviceState()
        cacheData?.dyeingMapData?.let {
            mapView?.zoomSmartAreaToField(it.bounds)
            mapView?.setMapGestureMode(MapEditMode.SMART_SWEEP)
            cacheData.smartAreaProperty?.let { property ->
                mapView?.setSmartAreaProperties(property.data)
            }
        }
        val regionsToClean = viewModel.selectedSchedule?.smartSweepInfo?.smartSweep?.rooms
        regionsToClean?.run {
            // Each room takes its count from the first room with the same regionId, which can be
            // the room itself; for two rooms with id A and counts 2 and 5, both get 2. A null
            // count becomes 0.
            mapView?.setScheduleRegions(map { data ->
                val region = find {
                    it.regionId == data.regionId
                }
                data.copy(count = region?.count?: 0)
            })
        }
    }

    /**
     * Returns null once the view has been destroyed.
     */
    val scheduleSmartSweepInfo: ScheduleSmartSweepInfo?
        get() {
            return mapView?.scheduleSmartSweep
        }


}
