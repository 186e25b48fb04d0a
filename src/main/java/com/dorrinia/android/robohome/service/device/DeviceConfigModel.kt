/*
 * Moshi-generated model of one device model entry. It maps the entry's feature keys to
 * RobotCommand values on demand and caches the result in a transient field that stays out of JSON.
 */
package com.dorrinia.android.robohome.service.device

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.device3.RobotCommand

typealias FixedDeviceFeatureList = List<RobotCommand>

@JsonClass(generateAdapter = true)
data class DeviceConfigModel(
    @Json(name = "model_id")
    val modelId: Int,
    @Json(name = "model")
    val modelName: String,
    @Json(name = "type")
    val type: String,
    @Json(name = "features")
    val features: Array<String>,
    @Transient
    private var fixedFeatures: FixedDeviceFeatureList? = null,
) {
    // Built once from the feature keys; unrecognized keys are skipped.
    val supportedFeatures: FixedDeviceFeatureList get() =
        fixedFeatures ?:
        features.mapNotNull { RobotCommand.fromValue(it) }
                .also {
                    // The list is stored on first read and reused afterwards. For example, three
                    // keys with one unrecognized give a cached two-element list.
                    fixedFeatures = it
                }
}
