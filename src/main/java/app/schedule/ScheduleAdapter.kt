/*
 * Shows schedules in a RecyclerView, repeating ones first, and flags each region or smart-sweep
 * schedule by how many of its rooms appear in the current selected-id lists. The setters replace
 * the schedule list or one of the two id lists and rebind every row, since the status of any row
 * can depend on them. onBindViewHolder computes the SweepStatus and passes it, together with the
 * editable flag, to ScheduleViewHolder.
 */
package app.schedule

import ai.taldabex.android.vacuum.R

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.schedule.model.RepeatType
import app.schedule.model.CleaningMode

import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi

import util.CommonScheduleUtils

import java.lang.ref.WeakReference

/**
 * The listener is held weakly and passed on to every view holder, so the adapter does not keep it
 * alive.
 */
class ScheduleAdapter(private val listener: WeakReference<ScheduleListener>) : RecyclerView.Adapter<ScheduleViewHolder>() {

    /**
     * Any repeat value other than NO_REPEAT counts as repeating. For example, a one-time A and a
     * weekly B sort as B, A. Within each group, order comes from the CommonScheduleUtils compare
     * on startDate.
     */
    private val comparator = Comparator<ScheduledTaskMoshi> { schedule1, schedule2 ->
        val firstRepeat = schedule1.repeat != RepeatType.NO_REPEAT.value
        val secondRepeat = schedule2.repeat != RepeatType.NO_REPEAT.value
        when {
            //if first repeats and second does not
            firstRepeat && !secondRepeat -> -1
            //if first does not repeat and second does
            !firstRepeat && secondRepeat -> 1
            //if both repeat
            firstRepeat && secondRepeat -> CommonScheduleUtils.compareWeekly(schedule1.startDate, schedule2.startDate)
            else -> CommonScheduleUtils.compareOneTime(schedule1.startDate, schedule2.startDate)
        }
    }

    private var selectedRegions = arrayListOf<Int>()
    private var selectedSmartSweeps = arrayListOf<Int>()
    private var schedules = arrayListOf<ScheduledTaskMoshi>()
    private var editable = false

    /**
     * Only stored here. Rows pick it up at their next bind, since this setter does not notify.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setSchedules(schedules: List<ScheduledTaskMoshi>) {
        // Sorts a copy, so the caller's list is left as given.
        val list = schedules.sortedWith(comparator)
        this.schedules.clear()
        this.schedules.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelectedRegions(regions: List<Int>) {
        selectedRegions.clear()
        selectedRegions.addAll(regions)
        notifyDataSetChanged()
    }

    fun setSelectedSmartSweeps(smartSweeps: List<Int>) {
        selectedSmartSweeps.clear()
        selectedSmartSweeps.addAll(smartSweeps)
        notifyDataSetChanged()
    }

    fun updateSchedule(newSchedule: ScheduledTaskMoshi) {
        // Precondition: a schedule with the same non-null taskId is already in the list. It is
        // replaced at the same position, without re-sorting.
        val index = schedules.indexOfFirst { it.taskId != null && it.taskId == newSchedule.taskId }
        schedules.removeAt(index)
        schedules.add(index, newSchedule)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        val schedule = schedules[position]
        if (schedule.task == CleaningMode.REGION.value) {
            val regions = schedule.scheduleInfo?.region?.data
            val sweepStatus = if (regions == null) {
                SweepStatus.FINE
            } else {
                // For example, regions 1, 2, 3 with selectedRegions [1, 3] give WARNING, and with
                // [] give ERROR. An empty region list gives FINE, because the equal-size check (0
                // equals 0) comes first.
                val selectedRooms = regions.filter { selectedRegions.contains(it.regionId) }
                if (selectedRooms.size == regions.size) {
                    SweepStatus.FINE
                } else if (selectedRooms.isEmpty()) {
                    SweepStatus.ERROR
                } else SweepStatus.WARNING
            }
            holder.bind(schedule, editable, sweepStatus)
        } else if (schedule.task == CleaningMode.SMART.value) {
            // Only rooms with a count above zero are checked, so a smart sweep with no such rooms
            // is FINE.
            val rooms = schedule.smartSweepInfo?.smartSweep?.rooms
                    ?.filter { roomData -> roomData.count > 0 }
                    ?.toMutableList()
                    ?: mutableListOf()
            val sweepStatus = if (rooms.isEmpty()) {
                SweepStatus.FINE
            } else {
                val filtered = rooms.filter { room -> selectedSmartSweeps.contains(room.regionId) }
                if (filtered.size == rooms.size) {
                    SweepStatus.FINE
                } else if (filtered.isEmpty()) {
                    SweepStatus.ERROR
                } else SweepStatus.WARNING
            }
            holder.bind(schedule, editable, sweepStatus)
        } else {
            holder.bind(schedule, editable, SweepStatus.FINE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        // The inflated root is cast because ScheduleViewHolder takes a ViewGroup, so the layout's
        // root must be one.
        return LayoutInflater.from(parent.context).inflate(R.layout.view_schedule_sweep, parent, false)
                .let { it as ViewGroup }
                .let { ScheduleViewHolder(it, listener) }
    }

    override fun getItemCount(): Int {
        return schedules.size
    }
}
