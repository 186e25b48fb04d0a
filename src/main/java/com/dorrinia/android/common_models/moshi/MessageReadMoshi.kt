package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 읽은 메시지의 id 를 read 에 담고 안읽은 메시지의 id를 unread 에 담을수 있다.
 */
@JsonClass(generateAdapter = true)
data class MessageReadMoshi(
    @Json(name = "read")
    var read: List<Long>? = null,
    @Json(name = "unread")
    var unread: List<Long>? = null
)
