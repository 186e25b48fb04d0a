/*
 * Lists the three region kinds, each using the same digit string as its JSON name and its
 * rawValue.
 */
package com.dorrinia.android.common_models.moshi

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
enum class MapRegionType(val rawValue: String) {
    @Json(name = "0")
    SWEEP("0"),

    @Json(name = "1")
    FORBIDDEN("1"),

    @Json(name = "2")
    MOP_FORBIDDEN("2");
}
