/*
 * Pairs a supply category with the detail of one supply, which map to the JSON keys category and
 * supply.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)data class SupplyMoshi constructor(    @Json(name = "category")    val category: SupplyCategoryMoshi,    @Json(name = "supply")    val supply: SupplyDetailMoshi)
