/*
 * Models a device task record whose result field carries Base64-encoded JSON and decodes that
 * payload on demand into TaskResultMoshi. taskResult is marked @Transient, so it takes no part in
 * JSON mapping. It serves only as the cache that decodeTaskResult fills.
 */
package com.dorrinia.android.common_models.moshi

import android.util.Base64
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class TaskMoshi (
    @Json(name = "task_id")
    val taskId: String,
    @Json(name = "task")
    val task: String,
    @Json(name = "status")
    val status: DeviceTaskStatus,
    @Json(name = "type")
    val type: String,
    @Json(name = "result")
    val result: String?,
    @Json(name = "started_time")
    val startedTime: String,
    @Json(name = "finished_time")
    val finishedTime: String,
    @Json(name = "created")
    val created: String,
    @Json(name = "last_updated")
    val lastUpdated: String,
    @Transient
    var taskResult: TaskResultMoshi? = null
)
{
    // Post-process of TaskMoshi, decode Base64.decode(result) to Json-decodable string
    // decode Json to TaskResultMoshi class
    // the decoded value is cached in taskResult
    fun decodeTaskResult(): TaskResultMoshi? {
        // A non-null cache is returned without decoding again. A null cache, including one left
        // null by an earlier decode, triggers a fresh attempt.
        taskResult?.let { return it }
        // When result is null, nothing is decoded and null is returned. Malformed Base64 makes
        // Base64.decode throw IllegalArgumentException to the caller.
        result?.let { result ->
            // Decode base64 to UTF-8
            val decodedBytes = Base64.decode(result, Base64.DEFAULT)
            val decodedResult = String(decodedBytes, Charsets.UTF_8)

            // A new Moshi instance is built on every call that misses the cache.
            val moshi = Moshi.Builder().build()
            val moshiAdapter = moshi.adapter(TaskResultMoshi::class.java)
            // Invalid JSON makes fromJson throw. The literal JSON null decodes to null, which
            // leaves the cache empty for the next call.
            taskResult = moshiAdapter.fromJson(decodedResult)

            return taskResult
        }
        return null
    }
}
