/*
 * Renders one schedule row in a RecyclerView: the start time, a date or repeat description, the
 * enabled switch and a warning icon chosen from a SweepStatus. Edit mode swaps the switch for the
 * delete button and arrow. The bound schedule and the listener are both held weakly, and the click
 * and switch handlers act only on a copy of the schedule, so a row does nothing after its data is
 * collected. bind must run before the handlers can forward anything.
 */
package app.schedule

import ai.taldabex.android.vacuum.R
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import app.robot.LocaleManager
import app.schedule.model.RepeatType
import app.ui.AppHelper
import app.ui.DateUtils
import app.ui.binding.ScheduleItemBinding
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.format.TextStyle

class ScheduleViewHolder(
    private val view: ViewGroup,
    private val listener: WeakReference<ScheduleListener>
) : RecyclerView.ViewHolder(view),
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener
{

    private val context = view.context
    private val binding = ScheduleItemBinding.bind(view)

    private val deleteButton = binding.buttonDelete
    private val startTimeView = binding.textStartTime
    private val startDateView = binding.textStartDate
    private val scheduleSwitch = binding.switchSchedule
    private val warningIcon = binding.imageWarning
    private val arrowIcon = binding.imageArrow

    private var editMode = false
    // Weak, so the row never keeps a schedule alive; the handlers return quietly once it is gone.
    private var boundSchedule: WeakReference<ScheduledTaskMoshi>? = null

    init {
        view.setOnClickListener(this)
        deleteButton.setOnClickListener(this)
        // The switch listener is installed once here, so the programmatic isChecked assignment in
        // bind also reaches onCheckedChanged.
        scheduleSwitch.setOnCheckedChangeListener(this)
    }

    private fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        deleteButton.visibility = if (editMode) View.VISIBLE else View.GONE
        arrowIcon.visibility = if (editMode) View.VISIBLE else View.GONE
        scheduleSwitch.visibility = if (editMode) View.GONE else View.VISIBLE
    }

    fun bind(data: ScheduledTaskMoshi, editMode: Boolean, regionStatus: SweepStatus) {
        boundSchedule = WeakReference(data)
        
        // Visibility is set before date parsing, so it stays correct even when the early return
        // below skips the rest.
        setEditMode(editMode)

        // On an unparsable date, the texts, switch and icon keep whatever an earlier bind of this
        // recycled row left.
        val startDate = DateUtils.parseIsoDate(data.startDate) ?: return
        val timeFormatter = SimpleDateFormat("HH:mm")
        startTimeView.text = "${context.getString(R.string.fragment_schedule_task_text_start_time)} ${timeFormatter.format(startDate)}"

        val repeatDays = data.getRepeatDays()
        // Only the first repeat entry picks the case, so the list must have at least one element.
        if (repeatDays[0] == RepeatType.NO_REPEAT) {
            timeFormatter.applyPattern("yyyy-MM-dd")
            startDateView.text = timeFormatter.format(startDate)
        } else if (repeatDays[0] == RepeatType.EVERYDAY) {
            startDateView.text = context.getString(R.string.fragment_schedule_task_text_everyday)
        } else if (repeatDays[0] == RepeatType.WEEKEND) {
            startDateView.text = context.getString(R.string.fragment_schedule_task_text_weekend)
        } else if (repeatDays[0] == RepeatType.WORKDAY) {
            startDateView.text = context.getString(R.string.fragment_schedule_task_text_workday)
        } else {
            // Each recognised day adds its short localized name plus a space, and other values add
            // nothing; [MONDAY, FRIDAY] in an English locale gives "Mon Fri ".
            var repeatDaysText = ""
            val locale = LocaleManager.getInstance(context).getLanguage().locale
            for (repeatDay in repeatDays) {
                repeatDaysText += when (repeatDay) {
                    RepeatType.SUNDAY -> "${DayOfWeek.SUNDAY.getDisplayName(TextStyle.SHORT, locale)} "
                    RepeatType.MONDAY -> "${DayOfWeek.MONDAY.getDisplayName(TextStyle.SHORT, locale)} "
                    RepeatType.TUESDAY -> "${DayOfWeek.TUESDAY.getDisplayName(TextStyle.SHORT, locale)} "
                    RepeatType.WEDNESDAY -> "${DayOfWeek.WEDNESDAY.getDisplayName(TextStyle.SHORT, locale)} "
                    RepeatType.THURSDAY -> "${DayOfWeek.THURSDAY.getDisplayName(TextStyle.SHORT, locale)} "
                    RepeatType.FRIDAY -> "${DayOfWeek.FRIDAY.getDisplayName(TextStyle.SHORT, locale)} "
                    RepeatType.SATURDAY -> "${DayOfWeek.SATURDAY.getDisplayName(TextStyle.SHORT, locale)} "
                    else -> ""
                }
            }
            startDateView.text = repeatDaysText
        }
        val enabled = data.enabled
        // This fires onCheckedChanged, which returns at once because the new state equals
        // schedule.enabled.
        scheduleSwitch.isChecked = enabled

        when (regionStatus) {
            SweepStatus.FINE, -> {
                warningIcon.visibility = View.GONE
            }
            SweepStatus.WARNING -> {
                warningIcon.setImageResource(R.mipmap.fragment_schedule_sum_warning)
                warningIcon.visibility = View.VISIBLE
            }
            else -> {
                warningIcon.setImageResource(R.mipmap.fragment_schedule_sum_error)
                warningIcon.visibility = View.VISIBLE
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Works on a copy so the bound instance is not changed before the listener takes it.
        val schedule = boundSchedule?.get()?.copy() ?: return
        if (isChecked == schedule.enabled) return
        if (editMode) return
        if (isChecked && !schedule.isPending()) { // reopen past expired schedule
            AppHelper.showAlert(context, R.string.fragment_schedule_task_warning_reopen_invalid_schedule)
            // toggle calls back into this method with false, which now equals the copy's enabled
            // state, so that second call returns at the first guard.
            scheduleSwitch.toggle()
            return
        }
        schedule.setEnabledAndReschedule(isChecked)
        listener.get()?.onScheduleDelete(schedule)
    }

    override fun onClick(v: View?) {
        // Taps are ignored outside edit mode.
        if (!editMode) return
        val schedule = boundSchedule?.get()?.copy() ?: return
        v ?: return
        when {
            v == deleteButton -> {
                listener.get()?.onScheduleClick(schedule)
            }
            else -> {
                listener.get()?.onScheduleToggle(schedule)
            }
        }
    }

}
