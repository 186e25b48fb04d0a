/*
 * Three-way comparison outcome whose rawValue carries the sign -1, 0 or +1.
 */
package com.dorrinia.android.common_models.utils

import androidx.annotation.Keep

@Keep
enum class ComparisonResult(val rawValue: Int) {
    ASCENDING(-1), SAME(0), DESCENDING(+1),
}
