/*
 * Lets the user pick one of five cleaning durations for the schedule held by the activity-scoped
 * ScheduleManager. onAttach fetches that shared ScheduleManager. onCreateView binds the five
 * option rows and their checkmarks, seeds selectedDuration from the selected schedule and shows
 * its checkmark. onClick replaces selectedDuration and redraws the checkmarks, and onDestroyView
 * drops all view references while selectedDuration stays on the fragment.
 */
package app.schedule

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import app.schedule.model.CleaningDuration

import app.ui.binding.ScheduleSettingDurationBinding

/**
 * Fragment for picking the duration option of the selected schedule.
 */
class DurationPickerFragment : Fragment(), View.OnClickListener {

    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance that other code
     * in that activity gets. It is set in onAttach, which runs before onCreateView reads it.
     */
    private lateinit var viewModel: ScheduleManager

    /**
     * These are nullable because they are set in onCreateView and cleared in onDestroyView. After that, the
     * safe calls in updateCheckmarks touch no views.
     */
    private var halfHourOption: ConstraintLayout? = null
    private var oneHourOption: ConstraintLayout? = null
    private var oneHalfHourOption: ConstraintLayout? = null
    private var twoHourOption: ConstraintLayout? = null
    private var unlimitedOption: ConstraintLayout? = null

    /**
     * Each checkmark pairs with the option row above it, in the same order. After
     * updateCheckmarks, at most one is visible.
     */
    private var checkHalfHour: ImageView? = null
    private var checkOneHour: ImageView? = null
    private var checkOneHalfHour: ImageView? = null
    private var checkTwoHours: ImageView? = null
    private var checkUnlimited: ImageView? = null

    /**
     * Readable from outside but set only here. It is null until onCreateView, then never null
     * again, since both places that set it assign non-null values.
     */
    var selectedDuration: CleaningDuration? = null
        private set

    private fun updateCheckmarks() {
        // Does nothing before a duration is chosen. Otherwise it hides all five checkmarks first,
        // so a previous choice never stays visible next to the new one.
        val selected = selectedDuration ?: return
        checkHalfHour?.visibility = View.GONE
        checkOneHour?.visibility = View.GONE
        checkOneHalfHour?.visibility = View.GONE
        checkTwoHours?.visibility = View.GONE
        checkUnlimited?.visibility = View.GONE

        // A CleaningDuration outside these five leaves every checkmark hidden.
        when (selected) {
            CleaningDuration.HALF_AN_HOUR -> checkHalfHour?.visibility = View.VISIBLE
            CleaningDuration.AN_HOUR -> checkOneHour?.visibility = View.VISIBLE
            CleaningDuration.AN_HOUR_AND_A_HALF -> checkOneHalfHour?.visibility = View.VISIBLE
            CleaningDuration.TWO_HOURS -> checkTwoHours?.visibility = View.VISIBLE
            CleaningDuration.UNLIMITED -> checkUnlimited?.visibility = View.VISIBLE
            else -> {}
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProvider(requireActivity()).get(ScheduleManager::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: ScheduleSettingDurationBinding =
                ScheduleSettingDurationBinding.inflate(inflater, container, false)

        halfHourOption = binding.layoutDurationHalfAnHour
        oneHourOption = binding.layoutDurationAnHour
        oneHalfHourOption = binding.layoutDurationAnHourAndAHalf
        twoHourOption = binding.layoutDurationTwoHours
        unlimitedOption = binding.layoutDurationUnlimited

        checkHalfHour = binding.imageSelectHalfAnHour
        checkOneHour = binding.imageSelectAnHour
        checkOneHalfHour = binding.imageSelectAnHourAndAHalf
        checkTwoHours = binding.imageSelectTwoHours
        checkUnlimited = binding.imageSelectUnlimited

        halfHourOption?.setOnClickListener(this)
        oneHourOption?.setOnClickListener(this)
        oneHalfHourOption?.setOnClickListener(this)
        twoHourOption?.setOnClickListener(this)
        unlimitedOption?.setOnClickListener(this)

        val selected = viewModel.selectedSchedule
        // Falls back to UNLIMITED when no schedule is selected or the schedule has no max
        // duration. For example, a schedule with TWO_HOURS shows only checkTwoHours.
        selectedDuration = selected?.getMaxDuration() ?: CleaningDuration.UNLIMITED
        updateCheckmarks()

        return binding.root
    }

    override fun onClick(v: View?) {
        // Compares by reference against the stored rows. A view that matches none of them keeps
        // the current duration but still redraws.
        if (v == null) return

        if (v == halfHourOption) {
            selectedDuration = CleaningDuration.HALF_AN_HOUR
        } else if (v == oneHourOption) {
            selectedDuration = CleaningDuration.AN_HOUR
        } else if (v == oneHalfHourOption) {
            selectedDuration = CleaningDuration.AN_HOUR_AND_A_HALF
        } else if (v == twoHourOption) {
            selectedDuration = CleaningDuration.TWO_HOURS
        } else if (v == unlimitedOption) {
            selectedDuration = CleaningDuration.UNLIMITED
        }

        updateCheckmarks()
    }

    /**
     * selectedDuration is not cleared here, so it keeps the last choice after the view is gone,
     * until the next onCreateView reseeds it from the schedule.
     */
    override fun onDestroyView() {
        halfHourOption = null
        oneHourOption = null
        oneHalfHourOption = null
        twoHourOption = null
        unlimitedOption = null

        checkHalfHour = null
        checkOneHour = null
        checkOneHalfHour = null
        checkTwoHours = null
        checkUnlimited = null

        super.onDestroyView()
    }
}
