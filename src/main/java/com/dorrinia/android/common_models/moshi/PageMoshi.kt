package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A page of results
 *
 * @param T data list type
 */
@JsonClass(generateAdapter = true)
data class PageMoshi<T>(
    @Json(name = "content") val content:List<T>,
    /*
           * .number           (page number)
           * .size             (page size)
           * .sort (optional)
           * .numberOfElements (element count of this page)
           * .totalElements    total element count
           * .first            if is a first page
           * .last             if is last page
           */
    @Json(name = "totalElements") val totalElements:Long,
    @Json(name = "last") val isLast:Boolean,
    @Json(name = "totalPages") val totalPages:Long,
    @Json(name = "size") val size:Long,
    @Json(name = "number") val number:Long,
    @Json(name = "sort") var sort:List<PageSortMoshi>? = null,
    @Json(name = "first") val isFirst:Boolean,
    @Json(name = "numberOfElements") val numberOfElements:Long,
)
