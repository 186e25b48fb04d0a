/*
 * Holds a drawing as a three-level array of nullable integers, read from and written to the JSON
 * key "lines", with equality based on array contents.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DrawingImageMoshi(

    @Json(name = "lines")
    val points: Array<Array<Array<Int?>>> // Data structure gives information about many lines (strokes)
) {
    /**
     * Arrays compare by reference by default, so equals and hashCode use deep content checks; two
     * images holding the same nested values are equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DrawingImageMoshi

        if (!points.contentDeepEquals(other.points)) return false

        return true
    }

    override fun hashCode(): Int {
        return points.contentDeepHashCode()
    }
}
