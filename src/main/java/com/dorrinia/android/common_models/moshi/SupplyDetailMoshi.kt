/*
 * Describes one supply: its id, name, duration, usage time and created text, plus a mutable type
 * that starts as SupplyType.parse of the name. Because type is declared in the class body, equals,
 * hashCode and copy ignore it.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)data class SupplyDetailMoshi constructor(    @Json(name = "supply_id")    val supplyId: Int,    @Json(name = "name")    val name: String,    @Json(name = "duration")    val duration: Long,    @Json(name = "usage_time")    val usageTime: Long,    @Json(name = "created")    val created: String) {    var type: SupplyType = SupplyType.parse(name)}
