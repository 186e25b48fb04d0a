/*
 * Binds a three-button gender radio group and keeps its checked state and text colours in step. A
 * tap on any button goes to onClick, which reports the choice to the listener and then redraws
 * through showGender. Callers can also use showGender to show a stored value. Because showGender
 * resets every button before highlighting one, it can be called repeatedly with any value.
 */
package app.settings.account

import ai.taldabex.android.vacuum.R
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import app.ui.binding.GenderBinding
import com.dorrinia.android.common_models.enums.GenderEnum

class GenderViewHolder(view: View, private val listener: GenderListener) : BaseViewHolder(
    view
), View.OnClickListener {

    private var genderGroup: RadioGroup
    private var maleButton: RadioButton
    private var femaleButton: RadioButton
    private var unknownButton: RadioButton

    init {
        val binding = GenderBinding.bind(view)
        genderGroup = binding.genderGroup
        maleButton = binding.maleButton
        femaleButton = binding.femaleButton
        unknownButton = binding.unknownButton
        maleButton.setOnClickListener(this)
        femaleButton.setOnClickListener(this)
        unknownButton.setOnClickListener(this)
    }

    fun showGender(gender: GenderEnum) {
        // Every call starts from no selection, so a previously checked button never stays checked.
        genderGroup.clearCheck()
        val color: Int
        // The getColor overload that takes a Theme exists only from API 23 (M); older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = genderGroup.resources.getColor(R.color.buttonMainNormal, null)
        } else {
            color = genderGroup.resources.getColor(R.color.buttonMainNormal)
        }
        // All three buttons are reset to the normal colour first, so only the one matched below
        // ends up white; for example, FEMALE after MALE turns the male button back.
        maleButton.setTextColor(color)
        femaleButton.setTextColor(color)
        unknownButton.setTextColor(color)

        when (gender) {
            GenderEnum.MALE -> {
                genderGroup.check(R.id.button_gender_male)
                maleButton.setTextColor(Color.WHITE)
            }

            GenderEnum.FEMALE -> {
                genderGroup.check(R.id.button_gender_female)
                femaleButton.setTextColor(Color.WHITE)
            }

            GenderEnum.UNKNOWN -> {
                genderGroup.check(R.id.button_gender_unknown)
                unknownButton.setTextColor(Color.WHITE)
            }
        }
    }

    override fun onClick(view: View?) {
        // Matching is by resource id, so the bound buttons must carry these three ids; a tap on
        // any other view does nothing.
        if (view == null) return
        when (view.id) {
            R.id.button_gender_female -> {
                val gender: GenderEnum = GenderEnum.FEMALE
                listener.onGenderSelected(gender)
                showGender(gender)
            }

            R.id.button_gender_male -> {
                val gender: GenderEnum = GenderEnum.MALE
                listener.onGenderSelected(gender)
                showGender(gender)
            }

            R.id.button_gender_unknown -> {
                val gender: GenderEnum = GenderEnum.UNKNOWN
                listener.onGenderSelected(gender)
                showGender(gender)
            }
        }
    }


}
