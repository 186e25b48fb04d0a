package partition

import alexa.AppVersionConfig
import app.activity.BaseViewModel
import app.device3.DeviceController
import app.device3.DeviceEventListener
import app.device3.DeviceRegistry
import app.device3.RobotCommand
import app.mqtt.model.DyeingMapCommand
import app.mqtt.model.DyeingMapMqttModel
import app.mqtt.model.MqttModel
import app.mqtt.model.SweepPartitionSizeMqttModel
import app.version.VersionComparator
import com.dorrinia.android.common_models.utils.ComparisonResult
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Sweep partition settings of one robot: smart partition (the dyeing map, DYEING_MAP) on or off,
 * and the manual partition size (SWEEP_PARTITION_SIZE). Values are read from the controller's
 * cache; changes wait up to 15 s for the robot's report.
 */
class SweepPartitionViewModel : BaseViewModel(), DeviceEventListener {

    var device: WeakReference<DeviceController>? = null
        private set
    private var listener: WeakReference<PartitionListener>? = null
    private var smartPartitionResult: PublishSubject<Boolean>? = null
    private var partitionSizeResult: PublishSubject<Float>? = null

    fun setListener(listener: WeakReference<PartitionListener>) {
        this.listener = listener
    }

    fun setDevice(device: WeakReference<DeviceController>?) {
        this.device = device
        device?.get()?.setViewRef(WeakReference(this))
        // The robot answers with its smart partition state (onStatus), which the cache may not hold yet.
        device?.get()?.requestDyeingMapState()
    }

    /** The model supports smart partition at all. */
    val isSmartPartitionAvailable: Boolean
        get() {
            val moshi = device?.get()?.getDevice() ?: return false
            val manufacturerId = moshi.manufacturerId ?: return false
            val modelId = moshi.modelId ?: return false
            return DeviceRegistry.instance.supportsFeature(RobotCommand.SMART_PARTITION, manufacturerId, modelId)
        }

    val isSmartPartitionEnabled: Boolean
        get() = device?.get()?.getDeviceState()?.isDyeingMapEnabled ?: false

    /** The robot's firmware is at least the smart partition version of the app's config. */
    val isFirmwareSupported: Boolean
        get() {
            val controller = device?.get() ?: return false
            val version = controller.getDeviceState().currentFirmwareVersion
                ?: controller.getDevice().softwareVersion ?: return false
            return VersionComparator.compare(version, AppVersionConfig.instance.timezone ?: "") != ComparisonResult.ASCENDING
        }

    /** Trial devices may not change settings. */
    val isOperationForbidden: Boolean
        get() = device?.get()?.getDevice()?.isTrial == true

    val partitionSize: Float
        get() = device?.get()?.getDeviceState()?.sweepPartitionSize ?: 4f

    /** Emits the state the robot reports after the request, or fails after 15 s without one. */
    fun setDyeingMapFeature(enabled: Boolean): Single<Boolean> {
        val controller = device?.get() ?: return Single.error(NullPointerException())
        val result = PublishSubject.create<Boolean>()
        smartPartitionResult = result
        controller.setDyeingMapEnabled(enabled)
        return result.firstOrError().timeout(15, TimeUnit.SECONDS)
    }

    /** Emits true when the robot reports the size that was sent, or fails after 15 s without a report. */
    fun setPartitionSize(size: Float): Single<Boolean> {
        val controller = device?.get() ?: return Single.error(NullPointerException())
        val result = PublishSubject.create<Float>()
        partitionSizeResult = result
        controller.setSweepPartitionSize(size)
        return result.firstOrError().timeout(15, TimeUnit.SECONDS).map { abs(it - size) < 0.005f }
    }

    override fun onStatus(status: MqttModel) {
        when (status) {
            is SweepPartitionSizeMqttModel -> {
                partitionSizeResult?.onNext(status.partitionSize)
                partitionSizeResult = null
                listener?.get()?.onPartitionSizeChanged(status.partitionSize)
            }
            is DyeingMapMqttModel -> {
                if (status.command == DyeingMapCommand.ENABLE_DYEING_MAP || status.command == DyeingMapCommand.DISABLE_DYEING_MAP
                    || status.command == DyeingMapCommand.QUERY_DYEING_MAP_STATE
                ) {
                    val enabled = status.status ?: false
                    smartPartitionResult?.onNext(enabled)
                    smartPartitionResult = null
                    listener?.get()?.onSmartPartitionChanged(enabled)
                }
            }
            else -> {}
        }
    }

    override fun onPowerChanged(powerOn: Boolean) {}

    override fun release() {
        smartPartitionResult = null
        partitionSizeResult = null
        listener = null
    }
}
