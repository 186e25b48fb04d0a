/*
 * Shows a device map and passes steering-wheel gestures to the device object held by the shared
 * activity view model. When the view is created, the map view gets its layers from the view
 * model's map and device state, and a MapViewPresenter is built and registered with the view
 * model. A 33 ms timer, started on each resume and stopped on each pause, drives the map animation
 * on the main thread. The binding is null before the view exists and after it is destroyed, so
 * every view access goes through a null check.
 */
package app.device.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.map.DevicePresenter
import app.ui.binding.ManualControlBinding2
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import com.dorrinia.android.robohome.views.device.SDPSteeringWheelView
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class MapFragment : Fragment(), SDPSteeringWheelView.SteeringListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime.
     */
    private var binding: ManualControlBinding2? = null
    private var disposables = CompositeDisposable()
    /**
     * The current animation timer, kept apart from the composite so onPause can stop only the
     * timer.
     */
    private var intervalDisposable: Disposable? = null
    /**
     * The view model gets only a weak reference to the presenter, so this field is what keeps the
     * presenter reachable from the fragment.
     */
    private var mapController: MapViewPresenter? = null
    private val viewModel: DevicePresenter by activityViewModels()

    override fun onResume() {
        super.onResume()
        // The timer callback reaches the fragment through this weak reference, so it does not hold
        // the fragment strongly.
        val weakThis = WeakReference(this)
        // Stop any earlier timer first, so two resumes in a row do not leave two timers running.
        intervalDisposable?.dispose()
        // 每 33 毫秒刷新一次地图动画
        val intervalObservable = Observable.interval(
            33L,
            TimeUnit.MILLISECONDS,
            Schedulers.computation()
        ).observeOn(AndroidSchedulers.mainThread())
        val animationDisposable = intervalObservable.subscribeBy(onNext = { _: Long ->
            weakThis.get()?.let { 
                it.binding?.mapview?.updateAnimation()
             }
        })
        weakThis.get()?.disposables?.add(animationDisposable)
        intervalDisposable = animationDisposable
    }

    override fun onPause() {
        // Stops the animation timer while the fragment is not in the foreground. The composite
        // stays intact until onDestroyView.
        intervalDisposable?.dispose()
        super.onPause()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ManualControlBinding2.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding ?: return
        
        // If any of these four values is missing, the method returns early. The map then gets no
        // layers, the wheel gets no listener and no presenter is registered.
        val mapRef = viewModel.getMapRef()?.get() ?: return
        val sweepMapData = viewModel.getDeviceRef()?.get()?.deviceState?.sweepMapData ?: return
        val robotrackCache = viewModel.getDeviceRef()?.get()?.deviceState?.robotrackCache ?: return
        // 获取染色图数据
        val dyeingMapData = viewModel.getDeviceRef()?.get()?.deviceState?.dyeingMapData ?: return
        binding.mapview.initLayers(
            WeakReference(mapRef), 
            WeakReference(sweepMapData), 
            WeakReference(dyeingMapData),   // 染色图参数
            WeakReference(robotrackCache), 
            null
        )
        
        binding.mapview.hideSmartArea()
        binding.mapview.setPathHidden(false)
        binding.manualControlWheel.setListener(this)
        
        val controller = MapViewPresenter(viewModel, mapRef, binding.mapview)
        controller.paused = false
        mapController = controller
        // The view model holds the presenter only weakly. The refresh that follows runs at once
        // rather than delayed, so the new map shows current data.
        viewModel.setMapViewRef(WeakReference(controller))
        viewModel.refreshAllViews(delayed = false)
    }

    override fun onSteering(
        steeringView: SDPSteeringWheelView?,
        direction: Int,
        speed: Int,
        distance: Int,
        xPos: Double,
        yPos: Double
    ) {
        // Together these tests cover -45 to 45 inclusive. Because this branch is checked first, 45
        // and -45 lead to setTargetPoint and not to the branches below.
        if (direction >= -45 && direction <= 0 || direction >= 0 && direction < 46) {
            val controller = viewModel.getDeviceRef()?.get()
            controller?.setTargetPoint(xPos, yPos)
            return
        }
        // After the first branch, this covers -135 to -46. Only exactly -90 passes false; for
        // example, -60 and -135 both pass true.
        if (direction <= -45 && direction >= -135) {
            val controller = viewModel.getDeviceRef()?.get()
            if (direction == -90) {
                controller?.setGoalPoint(xPos, yPos, false)
                return
            }
            controller?.setGoalPoint(xPos, yPos, true)
            return
        }
        // Covers -180 to -136 and 135 to 180, because -135 is already taken above. Directions
        // outside -180 to 180 match no branch and do nothing.
        if (direction <= -135 && direction >= -180 || direction >= 135 && direction < 181) {
            val controller = viewModel.getDeviceRef()?.get()
            controller?.setSpotTarget(xPos, yPos)
            return
        }
        // Only 46 to 134 reach this branch, because 45 and 135 are caught earlier. Exactly 90
        // passes false and every other value passes true.
        if (direction >= 45 && direction < 136) {
            val controller = viewModel.getDeviceRef()?.get()
            if (direction == 90) {
                controller?.setRoomPoint(xPos, yPos, false)
                return
            }
            controller?.setRoomPoint(xPos, yPos, true)
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        // Clearing the set also stops the timer added in onResume. Clearing the binding makes any tick
        // that still arrives do nothing.
        binding = null
        super.onDestroyView()
    }
}
