/*
 * Sends a fixed task under a fixed task id through ScheduledTaskApi.createScheduledTask and yields
 * the pending ScheduledTaskMoshi that the call returns.
 */
package app.cloud

import app.api.ScheduledTaskApi
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class ScheduledTaskUpdateRequest(
    private val taskId: String,
    private val task: ScheduledTaskMoshi
) : (Retrofit) -> SingleSource<ScheduledTaskMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<ScheduledTaskMoshi> {
        return locator.create(ScheduledTaskApi::class.java)
            .createScheduledTask(taskId, task)
    }
}
