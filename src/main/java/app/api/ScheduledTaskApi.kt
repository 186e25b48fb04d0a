/*
 * Lists, creates, updates and deletes a device's scheduled tasks, each one addressed under its
 * device id.
 */
package app.api

import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * API Type: Scheduled Tasks
 */
interface ScheduledTaskApi {
    @GET("/api/devices/{device_id}/scheduled-tasks")
    @Headers("Accept: application/vnd.dorrinia.scheduledtasklist-v1.0+json")
    fun getScheduledTasks(@Path("device_id") deviceId: String): Single<List<ScheduledTaskMoshi>>

    /**
     * Creation posts to the collection, while an update puts to /{task_id}. Both send and accept
     * the same scheduledtask media type and decode the reply as a ScheduledTaskMoshi.
     */
    @Headers("Content-Type: application/vnd.dorrinia.scheduledtask-v1.0+json", "Accept: application/vnd.dorrinia.scheduledtask-v1.0+json")
    @POST("/api/devices/{device_id}/scheduled-tasks")
    fun createScheduledTask(@Path("device_id") deviceId: String, @Body body: ScheduledTaskMoshi):Single<ScheduledTaskMoshi>

    @Headers("Content-Type: application/vnd.dorrinia.scheduledtask-v1.0+json", "Accept: application/vnd.dorrinia.scheduledtask-v1.0+json")
    @PUT("/api/devices/{device_id}/scheduled-tasks/{task_id}")
    fun updateScheduledTask(@Path("device_id") deviceId: String, @Path("task_id") taskId: String, @Body body: ScheduledTaskMoshi):Single<ScheduledTaskMoshi>

    /**
     * Deletion sets no media type and returns the raw body, so the caller decides how to read it.
     */
    @DELETE("/api/devices/{device_id}/scheduled-tasks/{task_id}")
    fun deleteScheduledTask(@Path("device_id") deviceId: String, @Path("task_id") taskId: String):Single<ResponseBody>
}
