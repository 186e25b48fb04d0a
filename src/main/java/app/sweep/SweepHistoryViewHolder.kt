/*
 * Holds one sweep-history cell. Its views are looked up once, and clicks on the cell go to
 * whatever listener is set when the click happens. bindTask fills the time, status text and icon
 * from a TaskMoshi, then passes the task id to the listener. bindDetail separately fills area and
 * duration from a SweepDetailMoshi, so those two texts change only when it is called. Labels and
 * formats come from the application context.
 */
package app.sweep

import ai.taldabex.android.vacuum.R
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import alexa.AreaUnit
import alexa.GuideSettings
import alexa.UnitConverter
import app.ui.DateUtils
import com.dorrinia.android.common_models.moshi.DeviceTaskStatus
import com.dorrinia.android.common_models.moshi.SweepDetailMoshi
import com.dorrinia.android.common_models.moshi.TaskMoshi
import com.dorrinia.android.robohome.BaseApplication

class SweepHistoryViewHolder(view: ViewGroup) :
    RecyclerView.ViewHolder(view) {
    interface SweepHistoryListener {
        fun onTaskSelected(viewHolder: SweepHistoryViewHolder, taskId: String)
        fun onCellClicked(viewHolder: SweepHistoryViewHolder)
    }

    private var listener: SweepHistoryListener? = null
    private var task: TaskMoshi? = null
    private var detail: SweepDetailMoshi? = null
    private val cellLayout: ConstraintLayout
    private val stateIcon: ImageView
    private val timeText: TextView
    private val statusText: TextView
    private val areaText: TextView
    private val durationText: TextView

    init {
        cellLayout = view.findViewById<ConstraintLayout>(R.id.sweep_history_cell)
        stateIcon = view.findViewById<ImageView>(R.id.image_sweep_state)
        timeText = view.findViewById<TextView>(R.id.text_sweep_time)
        statusText = view.findViewById<TextView>(R.id.text_sweep_state)
        areaText = view.findViewById<TextView>(R.id.text_sweep_data_area)
        durationText = view.findViewById<TextView>(R.id.text_sweep_data_time)
        // The lambda reads the listener at click time, so a later setListener still takes effect;
        // with no listener a click does nothing.
        cellLayout.setOnClickListener(View.OnClickListener { v: View? -> onCellClick(this, v) })
    }

    private fun onCellClick(viewHolder: SweepHistoryViewHolder, view: View?) {
        viewHolder.listener?.onCellClicked(viewHolder)
    }

    public fun setListener(listener: SweepHistoryListener?) {
        this.listener = listener
    }

    public fun bindTask(data: TaskMoshi) {
        this.task = data
        // If formatting returns null, the time text is cleared.
        val dateTime: String? = DateUtils.formatDateTime(data.created, 3, 3)
        if (dateTime != null) {
            timeText.text = dateTime
        } else {
            timeText.text = ""
        }
        // Status
        val status: String = when (data.status) {
            // Only stopped, finished and running have labels; any other status throws here, after
            // the time text is set but before the status text and icon change.
            DeviceTaskStatus.STOPPED -> BaseApplication.globalContext
                .getString(R.string.fragment_sweep_history_text_task_status_stopped)

            DeviceTaskStatus.FINISHED -> BaseApplication.globalContext
                .getString(R.string.fragment_sweep_history_text_task_status_finished)

            DeviceTaskStatus.RUNNING -> BaseApplication.globalContext
                .getString(R.string.fragment_sweep_history_text_task_status_running)

            else -> throw NoWhenBranchMatchedException()
        }
        statusText.setText(status)
        // State icon
        when (data.status) {
            // No else branch is needed, because any status other than these three has already
            // thrown above.
            DeviceTaskStatus.STOPPED -> stateIcon.setImageResource(R.mipmap.fragment_sweep_history_item_sweep_state_stopped)
            DeviceTaskStatus.FINISHED -> stateIcon.setImageResource(R.mipmap.fragment_sweep_history_item_sweep_state_done)
            DeviceTaskStatus.RUNNING -> stateIcon.setImageResource(R.mipmap.fragment_sweep_history_item_sweep_state_running)
        }

        // Notify the listener that a task was bound.
        listener?.onTaskSelected(this, data.taskId)
    }

    public fun bindDetail(detail: SweepDetailMoshi) {
        this.detail = detail
        // Only feet and meter have formats; any other unit throws.
        val areaFormat: String = when (GuideSettings.instance.areaUnit) {
            AreaUnit.UNIT_FEET -> BaseApplication.globalContext
                .getString(R.string.fragment_sweep_history_text_detail_area_feet)

            AreaUnit.UNIT_METER -> BaseApplication.globalContext
                .getString(R.string.fragment_sweep_history_text_detail_area_meter)

            else -> throw NoWhenBranchMatchedException()
        }
        val durationFormat: String = BaseApplication.globalContext
            .getString(R.string.fragment_sweep_history_text_detail_time)
        // The area is rounded up before conversion: 12.3 becomes 13, and
        // UnitConverter.convertAreaForDisplay turns that into the shown value.
        val displayArea: String = String.format(
            areaFormat, UnitConverter.convertAreaForDisplay(
                Math.ceil(detail.area.toDouble()).toInt()
            )
        )
        areaText.text = displayArea
        // Duration is in milliseconds and is shown as whole minutes rounded down: 150000 ms is 2.5
        // minutes and shows as 2.
        val displayDuration: String = String.format(
            durationFormat, Math.floor(
                detail.duration / 60.0 / 1000.0
            ).toInt()
        )
        durationText.text = displayDuration
    }
}
