/*
 * Updates one scheduled task of a device through ScheduledTaskApi, sending the device id, task id
 * and new ScheduledTaskMoshi in one call and returning the ScheduledTaskMoshi from the reply.
 */
package app.cloud

import app.api.ScheduledTaskApi
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

class ScheduledTaskSaver(private val deviceId: String,
                         private val taskId: String,
                         private val task: ScheduledTaskMoshi):
    (Retrofit) -> SingleSource<out ScheduledTaskMoshi>{
    override fun invoke(serviceLocator: Retrofit): SingleSource<out ScheduledTaskMoshi> {
        return serviceLocator.create(ScheduledTaskApi::class.java).
        updateScheduledTask(deviceId,taskId,task)
    }
}
