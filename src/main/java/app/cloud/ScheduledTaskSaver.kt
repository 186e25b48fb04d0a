package app.cloud

import app.api.ScheduledTaskApi
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import d9.v_2
import j5.r_2

/**
 * deviceId and taskId together select the target and task is the body; argument order must match
 * updateScheduledTask.
 */
class ScheduledTaskSaver(private val deviceId: String,
                         private val taskId: String,
                         private val task: ScheduledTaskMoshi):
    (v_2) -> r_2<out ScheduledTaskMoshi>{
    override fun invoke(serviceLocator: v_2): r_2<out ScheduledTaskMoshi> {
        return serviceLocator.b(ScheduledTaskApi::class.java).
        updateScheduledTask(deviceId,taskId,task)
    }
}
