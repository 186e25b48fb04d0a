/*
 * Implements the map view callbacks by passing each one on to a MapView. The presenter, map cache
 * and view are held through weak references, so any call becomes a no-op once its target is
 * collected. The public paused flag blocks path-mode changes, selection clearing and the
 * smart-sweep zoom in refresh. refresh picks a zoom display state from the robot status and
 * whether cleaning is allowed.
 */
package app.device.config

import android.graphics.Point
import android.graphics.RectF
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.controls.map_view.TrackDisplayState
import app.map2.Line
import app.map2.MapCanvas
import app.map2.PointF
import app.map2.Pose
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RobotStatus
import app.mqtt.model.SmartAreaData
import app.map.DevicePresenter as DeviceState
import java.lang.ref.WeakReference

class MapViewPresenter(viewModel: DeviceState,
                       mapDataCache: MapCanvas,
                       mapView: MapView) : MapViewCallbacks {
    /**
     * Weak references: this presenter does not own any of the three objects, and each method
     * checks them on every call.
     */
    private val viewModel: WeakReference<DeviceState?> = WeakReference<DeviceState?>(viewModel)
    private val mapDataCache: WeakReference<MapCanvas?> = WeakReference(mapDataCache)
    private val mapView: WeakReference<MapView?> = WeakReference(mapView)

    override fun setMapMode(mode: Int) {
        if (paused) return
        mapView.get()?.setPathIndex(mode)
    }

    override fun setWalls(regions: ArrayList<RegionMqttModel>) {
        mapView.get()?.setRegions(regions)
    }

    override fun setEditEnabled(enabled: Boolean) {
        mapView.get()?.reset(enabled)
    }

    override fun setSelectionRect(field: RectF?) {
        // A null rectangle returns early and leaves the view as it is.
        mapView.get()?.zoomScrollToField(field ?: return, TrackDisplayState.Normal)
    }

    override fun setRegionPoints(tracks: List<List<PointF>>) {
        mapView.get()?.setDrawingTracks(tracks)
    }

    /**
     * Acts only when not paused and the controller's smartSweeping data is non-empty. It first
     * clears the view's smart areas, then sets their counts from that data.
     */
    override fun clearSelection() {
        if (paused) return
        val viewModel = viewModel.get() ?: return
        val map = viewModel.getDeviceRef()?.get()?.deviceState?.smartSweeping ?: return
        if (map.isEmpty()) return

        mapView.get()?.clearSmartArea()
        mapView.get()?.setSmartAreaCounts(map)

    }

    /**
     * Skipped until the cache reports a non-zero map size, so the view is never centred on an
     * empty map.
     */
    override fun setRobotPose(pose: Pose?) {
        pose ?: return
        val mapSize: Point? = mapDataCache.get()?.size
        if (mapSize == null) return
        if (mapSize.x == 0 || mapSize.y == 0) return

        val mapView = mapView.get() ?: return
        // Rotation example: yaw 0 gives π/2 (about 1.571), yaw π/2 gives 0, and yaw π gives −π/2.
        mapView.setCenter(PointF(pose.x, pose.y), true)
        // The view's rotation is offset by a quarter turn from the robot's yaw
        mapView.setRobotRotation((-pose.yaw + Math.PI / 2).toFloat())
    }

    override fun setChargerPose(dock: Pose?) {
        mapView.get()?.setDockPose(dock ?: return)
    }

    override fun setVirtualWalls(walls: ArrayList<Line>) {
        mapView.get()?.setVirtualWalls(walls)
    }

    /**
     * Checked by setMapMode, clearSelection and the first branch of refresh; other callbacks
     * ignore it.
     */
    var paused: Boolean = false

    override fun setPathPoints(data: List<SmartAreaData>) {
        mapView.get()?.setSmartAreaProperties(data)
    }

    override fun setViewport(field: RectF) {
        mapView.get()?.zoomLayerToField(field)
        // The scale is recomputed after the zoom, so it reflects the new field.
        mapView.get()?.updateMapScale()
    }

    override fun setVirtualWallList(doors: List<Line>) {
        val viewModel = viewModel.get() ?: return
        // When cleaning is not allowed, the doors are ignored and whatever the view shows stays.
        if (viewModel.isCleanAllowed()) {
            mapView.get()?.setSmartDoors(doors)
        }
    }

    override fun setZones(regions: List<RegionMqttModel>) {
        mapView.get()?.setRegionsHighlight(regions)
    }

    /**
     * Does nothing without a live presenter or dyeing map data. All branches zoom to the data's
     * bounds.
     */
    override fun refresh() {
        val viewModel = viewModel.get() ?: return
        val mapData = viewModel.getDeviceRef()?.get()?.deviceState?.dyeingMapData
        if (mapData == null) return
        // Trace: SMART_SWEEP with cleaning allowed and not paused gives Sweeping plus
        // clearSelection. The same case while paused fails both status checks and reaches the last
        // branch, which gives Normal. SWEEPING gives Normal even when cleaning is not allowed. Any
        // other status gives Normal only when cleaning is allowed, and otherwise nothing.
        if (viewModel.isCleanAllowed()
            && !this.paused
            && (viewModel.getDeviceState() == RobotStatus.SMART_SWEEP || viewModel.getDeviceState() == RobotStatus.SMART_SWEEP_PAUSE)
        ) {
            mapView.get()?.zoomSmartAreaToField(mapData.bounds, TrackDisplayState.Sweeping)
            clearSelection()
        } else if (viewModel.getDeviceState() == RobotStatus.SWEEPING || viewModel.getDeviceState() == RobotStatus.SWEEPING_PAUSED) {
            mapView.get()?.zoomSmartAreaToField(mapData.bounds, TrackDisplayState.Normal)
        } else if (viewModel.isCleanAllowed()) {
            mapView.get()?.zoomSmartAreaToField(mapData.bounds, TrackDisplayState.Normal)
        }
    }
}
