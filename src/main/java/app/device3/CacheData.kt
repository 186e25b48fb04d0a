/*
 * Holds the cached state of one device: connection info, settings, map canvases, robot and dock
 * positions, firmware and consumables data. Values that screens observe are BehaviorSubjects, so a
 * new subscriber at once gets the latest value, or the default given here. Other values are plain
 * mutable properties that callers read and write directly. Device events go through a
 * PublishSubject, which delivers only to subscribers present at the time of emission. reset
 * empties the map and position state in place and leaves the subjects and settings as they are.
 */
package app.device3

import com.dorrinia.android.common_models.moshi.FirmwareMoshi
import com.dorrinia.android.common_models.moshi.ScheduleSmartSweepInfo
import com.dorrinia.android.common_models.moshi.SupplyMoshi
import app.map2.Line
import app.map2.MapCanvas
import app.map2.Pose
import app.mqtt.model.MopMode
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.SilenceModeMqttModel
import app.mqtt.model.SmartAreaMqttModel
import app.mqtt.model.SweepDirection
import app.mqtt.model.SweepFanMode
import app.mqtt.model.SweepType
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * As a data class, equals, hashCode and copy cover every constructor property. copy copies
 * references, so a copy shares the same subjects, canvases and lists. Some settings exist twice,
 * once as an enum property and once as a subject of its Int code. Examples are sweepDirection and
 * sweepDirectionBehaviorSubject, mopMode and mopModeBehaviorSubject, and isWaterBoxOn and
 * waterBoxOnSubject. Nothing in this class keeps each pair in step, and their defaults are set
 * separately.
 */
data class CacheData(val ip : BehaviorSubject<String> = BehaviorSubject.create()
, val mac : BehaviorSubject<String> = BehaviorSubject.create(), val ssid : BehaviorSubject<String> = BehaviorSubject.create(),
                     var currentFirmwareVersion: String? = null,
                     var supportFirmwareUpgradeSuccess: Boolean = false,
                     val childSafetyLockStatus : BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false),
                     var sweepDirection : SweepDirection = SweepDirection.HORIZONTAL,
                     val dndData : BehaviorSubject<SilenceModeMqttModel> = BehaviorSubject.createDefault(SilenceModeMqttModel(false, "20:00", "07:00")),
                     val smartPressurization : BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false),
                     val sweepFanModeBehaviorSubject : BehaviorSubject<Int> = BehaviorSubject.createDefault(SweepFanMode.NORMAL.code),
                     val sweepDirectionBehaviorSubject : BehaviorSubject<Int> = BehaviorSubject.createDefault(SweepDirection.HORIZONTAL.code),
                     val mopModeBehaviorSubject : BehaviorSubject<Int> = BehaviorSubject.createDefault(MopMode.NORMAL.code),
                     var pose : Pose? = null,
                     var dock : Pose? = null,
                     val mapData : MapCanvas = MapCanvas(),
                     val sweepMapData : MapCanvas = MapCanvas(),
                     val dyeingMapData : MapCanvas = MapCanvas(),
                     var smartSweeping : HashMap<Int, Int> = hashMapOf(),
                     var smartSweepData : ScheduleSmartSweepInfo? = null,
                     val battery : BehaviorSubject<Int> = BehaviorSubject.createDefault(0),
                     val area : BehaviorSubject<Int> = BehaviorSubject.createDefault(0),
                     val time : BehaviorSubject<Int> = BehaviorSubject.createDefault(0),
                     var sweepFanMode : SweepFanMode = SweepFanMode.NORMAL,
                     var mopMode : MopMode = MopMode.NONE,
                     var sweepMopMode: SweepType = SweepType.SWEEP,
                     var isWaterBoxOn: Boolean = true,
                     val waterBoxOnSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false),
                     var latestFirmware: FirmwareMoshi? = null,
                     var shouldUpdateFirmware: Boolean = false,
                     var shouldUpdateConsumables: Boolean = false,
                     val firmwareUpdateProcess: BehaviorSubject<Double> = BehaviorSubject.createDefault(0.0),
                     val deviceVoiceChangingProcess: BehaviorSubject<Double> = BehaviorSubject.createDefault(0.0),
                     val robotrackCache: TrackQueue = TrackQueue(),
                     var smartDoor : List<Line>? = null,
                     var virtualWall : ArrayList<Line>? = null,
                     var regions : ArrayList<RegionMqttModel>? = null,
                    var isDyeingMapEnabled: Boolean = false,
                    var sweepPartitionSize: Float = 4f, var voiceVolume: Int = 100, var currentVoiceId: String? = null, var pendingVoiceId: String? = null,
                     var supplyMoshis: ArrayList<SupplyMoshi>? = null,
                     val deviceEventPublishSubject: PublishSubject<DeviceEventSubject> = PublishSubject.create(),
                     var drawingSweepTracks: DrawingSweepTrackData? = null,
                     var smartAreaProperty : SmartAreaMqttModel? = null,
                     var supplyWarning: Boolean = false
) {



    //重置cacheData
    fun reset() {
        // The canvases and track queue are val, so they are emptied in place rather than replaced,
        // and any holder of a reference to them sees them empty.
        mapData.clear()
        sweepMapData.clear()
        robotrackCache.clear()
        // The safe call skips a null list. A non-null list is emptied but stays non-null, so
        // virtualWall ends as an empty list rather than null. smartDoor and supplyMoshis are not
        // touched here.
        virtualWall?.clear()
        regions?.clear()
        dyeingMapData.clear()
        // Only these nullable properties are set back to null.
        smartSweepData = null
        pose = null
        dock = null
        // No subject gets a new value during reset, so battery, area, time and the settings
        // subjects keep their last values, and subscribers receive nothing from this call.
        smartAreaProperty = null
    }

}
