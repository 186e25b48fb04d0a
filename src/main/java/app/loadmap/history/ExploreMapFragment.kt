/*
 * Shows one stored explore map, chosen by the map id in the fragment arguments, inside a MapView.
 * onAttach takes the MapPresetPresenter from the activity's ViewModelProvider, and onCreateView
 * inflates the layout and keeps the MapView. onResume looks up the matching LoadMapCacheData
 * entry, binds its canvas to the map layers and passes both to showMapData. showMapData fits the
 * view to the map bounds and draws walls, regions, highlighted sweep regions and the dock. After a
 * short timer it auto-scales the map once per resume, guarded by firstLoad. Every timer
 * subscription goes into one CompositeDisposable, which is disposed in onDestroy.
 */
package app.loadmap.history

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.map2.MapCanvas
import app.map2.Pose
import app.mqtt.model.RegionMqttModel
import app.robot.BuildFlavor
import app.ui.binding.LoadMapDetailBinding
import alexa.errorHandler
import alexa.toRegion
import alexa.toVirtualWall
import com.dorrinia.android.common_models.moshi.MapMoshi
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class ExploreMapFragment() : Fragment() {
    // Kept in the arguments, so the system can re-create the fragment after a restart.
    constructor(mapId: String) : this() {
        arguments = Bundle().apply { putString("map_id", mapId) }
    }

    val mapId: String get() = requireArguments().getString("map_id").orEmpty()
    private var mapView: MapView? = null
    private var viewModelRef: WeakReference<MapPresetPresenter>? = null
    private val disposables = CompositeDisposable()
    /**
     * Set to true on each onResume and cleared after the first delayed scaling, so the map is
     * auto-fitted once per resume and not on later redraws.
     */
    private var firstLoad = true
    private fun showMapData(mapMoshi: MapMoshi, data: MapCanvas) {
        with(mapMoshi) {
            try {
                // Map bounds in world units, from the origin plus cell count times cell size; e.g.
                // realX -10, dimensionX 200, resolutionX 0.05 gives left -10 and right 0.
                val responseRect = RectF(
                    realX, realY,
                    realX + dimensionX * resolutionX,
                    realY + dimensionY * resolutionY
                )

                mapView?.zoomScrollToField(responseRect)
                mapView?.setCenter(data.centroid, false)

                // Walls are replaced only when the list is non-null, so a map without walls leaves
                // the view's current walls as they are.
                virtualWalls?.map {
                    it.toVirtualWall()
                }?.let {
                    mapView?.setVirtualWalls(ArrayList(it))
                }

                // Forbidden regions go first and sweep regions follow; the list is passed to the
                // view even when it is empty.
                val regions = ArrayList<RegionMqttModel>()
                forbiddenRegions?.let { res ->
                    regions.addAll(res.map { it.toRegion() })
                }
                val sweeping = sweepRegions?.map {
                    it.toRegion()
                }
                sweeping?.let { response ->
                    regions.addAll(response)
                }
                mapView?.setRegions(regions)
                sweeping?.let { sweeps ->

                    val highlighedRegionsModel = ArrayList<RegionMqttModel>()
                    // Collects every sweep region whose id equals the id of some sweep region, so
                    // a region with a null id is never highlighted.
                    for (res in sweeps) {
                        val result = sweeps.filter {
                            res.id?.let { id ->
                                it.id == id
                            } ?: kotlin.run {
                                false
                            }
                        }
                        if (result.isNotEmpty()) {
                            highlighedRegionsModel.addAll(result)
                        }
                    }
                    // Sweep highlighting is switched on only when at least one sweep region has an
                    // id.
                    if (highlighedRegionsModel.isNotEmpty()) {
                        mapView?.setShowSweepingRegion(true)
                        mapView?.setRegionsHighlight(highlighedRegionsModel)
                    }
                }
                mapView?.setDockHidden(false)
                dockPose?.apply {
                    mapView?.setDockPose(Pose(x, y, z, yaw, roll, pitch))
                }
                // Runs after 50 ms on the main thread; the scaling below reads the view's pixel
                // size, and the checks in the condition skip scaling while that size is zero.
                disposables.add(Observable.timer(50, TimeUnit.MILLISECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = errorHandler, onNext = {
                        mapView?.updateAnimation()
                        if (firstLoad) {
                            val currentDensity = resources.displayMetrics.density
                            // Converts view pixels to density-independent units, rounded by +0.5;
                            // e.g. 1080 px at density 3 gives 360.5.
                            val screenWidthPixels = mapView!!.width / currentDensity + 0.5f
                            val screenHeightPixels = mapView!!.height / currentDensity + 0.5f

                            val bitmapRect = data.toRect(responseRect)
                            val mapWidth = bitmapRect.width().toFloat()
                            val mapHeight = bitmapRect.height().toFloat()
                            // Because && binds tighter than ||, this scales when a non-zero
                            // dimension holds a map larger than half the screen; e.g. a 1080x1920
                            // px view at density 3 gives 360.5x640.5, a 400x200 map exceeds
                            // 180.25, and scale = min(1068/400, 1908/200) ≈ 2.67.
                            if (mapView!!.width != 0 && mapWidth > screenWidthPixels / 2 || mapView!!.height != 0 && mapHeight > screenHeightPixels / 2) {
                                // 12 pixels are subtracted from each side's size before dividing,
                                // so the fitted map stays slightly smaller than the view.
                                val scaleWidth = (mapView!!.width - 12) / mapWidth
                                val scaleHeight = (mapView!!.height - 12) / mapHeight
                                val scale = Math.min(scaleWidth, scaleHeight)
                                mapView!!.setScale(scale, true)
                            }
                            firstLoad = false
                        }

                    }))

            } catch (e: Exception) {
                // Any failure while drawing is only printed, so the view may keep whatever parts
                // were already set.
                e.printStackTrace()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val actx = requireActivity()
        // The presenter is scoped to the activity, so this fragment reads the map list that other
        // screens share; it is held weakly.
        viewModelRef = WeakReference(ViewModelProvider(actx).get(MapPresetPresenter::class.java))
    }

    override fun onResume() {
        super.onResume()
        // Returns without drawing when the presenter is gone or no cached map has this fragment's
        // id.
        val load = viewModelRef?.get()?.maps?.find {
            it.mapId == mapId
        } ?: return
        mapView?.initLayers(WeakReference(load.exploreMapDataCache))
        mapView?.setMopForbiddenFeatureSupport(true)
        mapView?.setShowMopForbidden(true)
        mapView?.setMopForbiddenFeatureSupport(true)
        mapView?.setShowMopForbidden(true)
        // Resets the one-time auto-scale so that returning to the fragment fits the map again.
        firstLoad = true
        // Nothing is drawn until the entry's explore map has been loaded.
        load.exploreMap?.let {
            showMapData(it, load.exploreMapDataCache)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LoadMapDetailBinding.inflate(inflater, container, false)
        mapView = binding.mapView
        // Some build flavors replace the layout background with plain white.
        if (BuildFlavor.instance.useWhiteMapBackground) {
            mapView?.background = null
            mapView?.setBackgroundColor(Color.WHITE)
        }
        return binding.root
    }

    override fun onDestroy() {
        // Clearing and then disposing cancels pending timers; after dispose, the composite
        // disposes anything later added to it at once.
        disposables.clear()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the presenter reference so it is not used after the fragment leaves the activity.
        viewModelRef = null
    }

}
