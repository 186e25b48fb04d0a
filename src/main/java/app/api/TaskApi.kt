/*
 * Reads a device's task history, a single task, the device's sweep totals and the sweep details of
 * one task. Each call returns a Single decoded into its own Moshi model.
 */
package app.api

import com.dorrinia.android.common_models.moshi.DeviceTask
import com.dorrinia.android.common_models.moshi.DeviceTaskStatus
import com.dorrinia.android.common_models.moshi.SweepDetailMoshi
import com.dorrinia.android.common_models.moshi.SweepTotalMoshi
import com.dorrinia.android.common_models.moshi.TaskMoshi
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API Type: Tasks
 */
interface TaskApi {
    /**
     * When the filters are left out in a Kotlin call, they become comma-joined lists built from
     * the enums' rawValue: the four sweep task kinds, plus the finished and stopped statuses.
     * Results are included, and the 20 most recently updated tasks come first. There is no page
     * parameter, so only that first batch can be fetched.
     */
    @GET("/api/devices/{device_id}/tasks")
    @Headers("Accept: application/vnd.dorrinia.tasklist-v1.0+json")
    fun getTasks(
            @Path("device_id") deviceId: String,
            @Query("size") size: Int = 20,
            @Query("sortby") sortBy: String = "lastUpdated",
            @Query("direction") direction: String = "desc",
            @Query("task") task: String = "${DeviceTask.SWEEP.rawValue},${DeviceTask.SWEEP_SPOT.rawValue},${DeviceTask.SWEEP_REGION.rawValue},${DeviceTask.SWEEP_TRACK.rawValue}",
            @Query("status") status: String = "${DeviceTaskStatus.FINISHED.rawValue},${DeviceTaskStatus.STOPPED.rawValue}",
            @Query("with_result") withResult: Boolean = true
    ): Single<List<TaskMoshi>>

    @GET("/api/devices/{device_id}/tasks/{task_id}")
    @Headers("Accept: application/vnd.dorrinia.task-v1.0+json")
    fun getTask(@Path("device_id") deviceId: String, @Path("task_id") taskId: String): Single<TaskMoshi>

    /**
     * Totals are keyed only by device, while getSweepDetail adds the task id to reach a single
     * run.
     */
    @GET("/api/sweeps/devices/{device_id}")
    @Headers("Accept: application/vnd.dorrinia.sweeptotal-v1.0+json")
    fun getSweepTotal(@Path("device_id") deviceId: String): Single<SweepTotalMoshi>

    @GET("/api/sweeps/devices/{device_id}/tasks/{task_id}")
    @Headers("Accept: application/vnd.dorrinia.sweepdetail-v1.0+json")
    fun getSweepDetail(@Path("device_id") deviceId: String, @Path("task_id") taskId: String): Single<SweepDetailMoshi>
}
