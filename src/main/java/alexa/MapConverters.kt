package alexa

import com.dorrinia.android.common_models.moshi.MapPointFMoshi
import com.dorrinia.android.common_models.moshi.MapRegionMoshi
import com.dorrinia.android.common_models.moshi.MapRegionType
import com.dorrinia.android.common_models.moshi.MapVirtualWallMoshi
import app.map2.Line
import app.map2.PointF
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RegionType
import timber.log.Timber

/**
 * Error handler that logs the given [Throwable].
 */
val errorHandler: (Throwable) -> Unit = { throwable ->
    Timber.e(throwable)
}

/**
 * Converts a [MapPointFMoshi] to a [PointF] domain object.
 */
fun MapPointFMoshi.toPoint(): PointF = PointF(x, y)

/**
 * Converts a [MapRegionMoshi] to a [RegionMqttModel].
 *
 * Provides fallback defaults for nullable fields.
 */
fun MapRegionMoshi.toRegion(): RegionMqttModel = RegionMqttModel(
    id = identity,
    label = name.orEmpty(),
    points = points?.map { it.toPoint() }?.toTypedArray() ?: arrayOf(),
    type = regionType?.toRegionType() ?: RegionType.SWEEP,
    radius = rad ?: 0f,
    number = count ?: 0,
)

/**
 * Converts a [MapRegionType] to the domain [RegionType] enum.
 */
fun MapRegionType.toRegionType(): RegionType = when (this) {
    // The when covers every enum constant, so adding one to MapRegionType fails to compile until
    // it is mapped here.
    MapRegionType.SWEEP -> RegionType.SWEEP
    MapRegionType.FORBIDDEN -> RegionType.FORBIDDEN
    MapRegionType.MOP_FORBIDDEN -> RegionType.MOP_FORBIDDEN
}

/**
 * Converts a [MapVirtualWallMoshi] to a [Line] domain object.
 */
fun MapVirtualWallMoshi.toVirtualWall(): Line = Line(
    startPoint = PointF(startPoint.x, startPoint.y),
    endPoint = PointF(endPoint.x, endPoint.y),
)

/**
 * Converts an angle in radians to degrees; NaN is rejected.
 */
fun Float.radiansToDegrees(): Float {
    // Infinities are not rejected and convert to infinity.
    if (isNaN()) {
        throw IllegalArgumentException("Cannot convert NaN value.")
    }
    // The math runs in Double because of Math.PI, then narrows. For example, 3.1415927f becomes
    // about 180f.
    return (this * 180 / Math.PI).toFloat()
}

/**
 * Returns true if the string consists only of Latin letters, digits, whitespace and CJK characters.
 */
fun String.hasOnlyAllowedCharacters(): Boolean =
    Regex("([a-zA-Z0-9\\s\\u4E00-\\u9FA5])*").matches(this)
