/*
 * Lets the user pick the weekdays a schedule repeats on, holding the choice as a bit mask in
 * repeatDays. The shared ScheduleManager is fetched from the activity in onAttach, so onAttach
 * must run before onCreateView reads the selected schedule's stored mask. Each tap on a day row
 * flips that day's bit and redraws all seven indicator images from the mask. getRepeatDays hands
 * the current mask to callers, and onDestroyView drops the view references so the null-safe
 * updates do nothing while no view exists.
 */
package app.schedule

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.schedule.model.RepeatType
import app.ui.binding.RepeatBinding

class RepeatDaysFragment : androidx.fragment.app.Fragment(), View.OnClickListener
{

    //views
    private var sundayButton:ConstraintLayout? = null
    // Each day row is a tappable layout; onClick compares the tapped view against these references
    // to find the day.
    private var mondayButton:ConstraintLayout? = null
    private var tuesdayButton:ConstraintLayout? = null
    private var wednesdayButton:ConstraintLayout? = null
    private var thursdayButton:ConstraintLayout? = null
    private var fridayButton:ConstraintLayout? = null
    private var saturdayButton:ConstraintLayout? = null

    // Indicator images shown only for days whose bit is set in repeatDays.
    private var sundayIndicator:ImageView? = null
    private var mondayIndicator:ImageView? = null
    private var tuesdayIndicator:ImageView? = null
    private var wednesdayIndicator:ImageView? = null
    private var thursdayIndicator:ImageView? = null
    private var fridayIndicator:ImageView? = null
    private var saturdayIndicator:ImageView? = null

    //fields
    private lateinit var viewModel:ScheduleManager
    // Starts at NO_REPEAT's code and keeps it when no schedule is selected; otherwise onCreateView
    // replaces it with the schedule's repeat value.
    private var repeatDays: Int = RepeatType.NO_REPEAT.code

    // Hides every indicator first and then shows only those whose day bits are all present, so a
    // mask holding Monday and Friday leaves exactly those two visible.
    private fun updateDayIndicators()
    {
        sundayIndicator?.visibility = View.GONE
        mondayIndicator?.visibility = View.GONE
        tuesdayIndicator?.visibility = View.GONE
        wednesdayIndicator?.visibility = View.GONE
        thursdayIndicator?.visibility = View.GONE
        fridayIndicator?.visibility = View.GONE
        saturdayIndicator?.visibility = View.GONE

        if ((repeatDays and RepeatType.SUNDAY.code) == RepeatType.SUNDAY.code)
            sundayIndicator?.visibility = View.VISIBLE
        if ((repeatDays and RepeatType.MONDAY.code) == RepeatType.MONDAY.code)
            mondayIndicator?.visibility = View.VISIBLE
        if ((repeatDays and RepeatType.TUESDAY.code) == RepeatType.TUESDAY.code)
            tuesdayIndicator?.visibility = View.VISIBLE
        if ((repeatDays and RepeatType.WEDNESDAY.code) == RepeatType.WEDNESDAY.code)
            wednesdayIndicator?.visibility = View.VISIBLE
        if ((repeatDays and RepeatType.THURSDAY.code) == RepeatType.THURSDAY.code)
            thursdayIndicator?.visibility = View.VISIBLE
        if ((repeatDays and RepeatType.FRIDAY.code) == RepeatType.FRIDAY.code)
            fridayIndicator?.visibility = View.VISIBLE
        if ((repeatDays and RepeatType.SATURDAY.code) == RepeatType.SATURDAY.code)
            saturdayIndicator?.visibility = View.VISIBLE

    }

    // Returns the mask as toggled so far, including changes not yet stored on the schedule.
    fun getRepeatDays() = repeatDays

    //fragment lifecycle
    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // Scoped to the activity, so this fragment and the map fragment share one ScheduleManager
        // and the same selected schedule.
        viewModel = ViewModelProvider(requireActivity()).get(ScheduleManager::class.java)
    }
    override fun onCreateView(
                              inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View
    {
        // Inflate the layout for this fragment
        val bindingL = RepeatBinding.inflate(inflater, container, false)

        sundayButton = bindingL.sundayLayout
        mondayButton = bindingL.mondayLayout
        tuesdayButton = bindingL.tuesdayLayout
        wednesdayButton = bindingL.wednesdayLayout
        thursdayButton = bindingL.thursdayLayout
        fridayButton = bindingL.fridayLayout
        saturdayButton = bindingL.saturdayLayout

        sundayIndicator = bindingL.sundayImage
        mondayIndicator = bindingL.mondayImage
        tuesdayIndicator = bindingL.tuesdayImage
        wednesdayIndicator = bindingL.wednesdayImage
        thursdayIndicator = bindingL.thursdayImage
        fridayIndicator = bindingL.fridayImage
        saturdayIndicator = bindingL.saturdayImage

        // All seven rows route to the single onClick below.
        sundayButton?.setOnClickListener(this)
        mondayButton?.setOnClickListener(this)
        tuesdayButton?.setOnClickListener(this)
        wednesdayButton?.setOnClickListener(this)
        thursdayButton?.setOnClickListener(this)
        fridayButton?.setOnClickListener(this)
        saturdayButton?.setOnClickListener(this)

        // Read on every view creation, so a rebuilt view starts again from the schedule's stored
        // mask.
        val selectedTask = viewModel.selectedSchedule
        if(selectedTask!=null)
        {
            this.repeatDays = selectedTask.repeat
        }

        // Must follow the indicator assignments, since updates on null references are skipped.
        updateDayIndicators()
        return bindingL.root
    }

    override fun onClick(v: View?)
    {
        if(v==null)
            return

        // XOR toggles one bit, so tapping the same day twice returns the mask to its previous
        // value; a view matching no day leaves the mask unchanged.
        if(v==sundayButton)
        {
            repeatDays = repeatDays xor RepeatType.SUNDAY.code
        }
        else if(v==mondayButton)
        {
            repeatDays = repeatDays xor RepeatType.MONDAY.code
        }
        else if(v==tuesdayButton)
        {
            repeatDays = repeatDays xor RepeatType.TUESDAY.code
        }
        else if(v==wednesdayButton)
        {
            repeatDays = repeatDays xor RepeatType.WEDNESDAY.code
        }
        else if(v==thursdayButton)
        {
            repeatDays = repeatDays xor RepeatType.THURSDAY.code
        }
        else if(v==fridayButton)
        {
            repeatDays = repeatDays xor RepeatType.FRIDAY.code
        }
        else if(v==saturdayButton)
        {
            repeatDays = repeatDays xor RepeatType.SATURDAY.code
        }

        updateDayIndicators()
    }

    // Clearing the references stops the fragment holding views past the view's lifetime;
    // repeatDays itself is kept.
    override fun onDestroyView()
    {
        sundayButton = null
        mondayButton = null
        tuesdayButton = null
        wednesdayButton = null
        thursdayButton = null
        fridayButton = null
        saturdayButton = null

        sundayIndicator = null
        mondayIndicator = null
        tuesdayIndicator = null
        wednesdayIndicator = null
        thursdayIndicator = null
        fridayIndicator = null
        saturdayIndicator = null

        super.onDestroyView()
    }
}
