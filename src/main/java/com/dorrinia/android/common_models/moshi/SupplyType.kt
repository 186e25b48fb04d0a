/*
 * Lists supply kinds with their wire strings and maps a raw string back to one of them.
 */
package com.dorrinia.android.common_models.moshi

import androidx.annotation.Keep

@Keep
enum class SupplyType(
    val rawValue: String
) {
    UNKNOWN("UNKNOWN"),
    FILTER("FILTER"),
    SIDEBRUSH("SIDEBRUSH"),
    BRUSHBAR("BRUSHBAR");

    companion object {
        @JvmStatic
        fun parse(value: String): SupplyType = when (value) {
            // Matching is exact and case-sensitive, so "filter" or any unlisted string falls back
            // to UNKNOWN.
            FILTER.rawValue -> FILTER
            SIDEBRUSH.rawValue -> SIDEBRUSH
            BRUSHBAR.rawValue -> BRUSHBAR
            else -> UNKNOWN
        }
    }
}
