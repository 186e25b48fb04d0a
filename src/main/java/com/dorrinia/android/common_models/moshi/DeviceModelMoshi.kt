package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @description : Stores the model information of a device.
 */
@JsonClass(generateAdapter = true)
data class DeviceModelMoshi (
    @Json(name="model_id")
    val modelId:Int,
    @Json(name="model_name")
    val modelName:String,
    @Json(name="manufacturer_id")
    val manufacturerId:Int,
    @Json(name="manufacturer_name")
    val manufacturerName:String
)
