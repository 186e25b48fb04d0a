/*
 * Shows the robot's current sweep pattern as one image and, after a tap on that image, a small
 * chooser with a grid option and a Z option. Picking an option only reports the choice to the weak
 * ActivityCallbackA delegate and hides the chooser; the displayed pattern changes only when
 * setSweepDirection is called. While spot cleaning is on, the image shows a round icon, direction
 * updates are ignored and the chooser cannot be opened. The last direction is kept, so switching
 * spot cleaning off redraws it.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.SweepDirectionBinding
import app.map.ActivityCallbackA
import app.mqtt.model.SweepDirection
import app.robot.BuildFlavor
import app.ui.AppHelper
import java.lang.ref.WeakReference

class VacuumSweepDirectionWidget constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
):FrameLayout(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener {

    private lateinit var sweepImage: ImageView
    private lateinit var modeSetLayout: ConstraintLayout

    private lateinit var gridDirectionText : TextView
    private lateinit var zDirectionText : TextView

    private var sweepDirection = SweepDirection.HORIZONTAL
    private var spotCleaning: Boolean = false

    var delegate: WeakReference<ActivityCallbackA>? = null

    init {
        val binding = SweepDirectionBinding.inflate(LayoutInflater.from(context), this, true )
        sweepImage = binding.directionImage
        modeSetLayout = binding.modeSetLayout
        zDirectionText = binding.zText
        gridDirectionText = binding.gridText


        sweepImage.setOnClickListener(this)
        zDirectionText.setOnClickListener(this)
        gridDirectionText.setOnClickListener(this)
        // 默认隐藏 setting
        setSettingVisibility(false)
        // Draws the initial HORIZONTAL state so that the image and both options have icons and
        // colors before any caller sets a direction.
        setSweepDirection(sweepDirection)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    private fun showSpotCleanIcon(){
        sweepImage.setImageResource(R.mipmap.activity_device_sweep_direction_mode_rounded)
    }

    override fun onClick(v: View?) {
        when(v?.id ?: return) {
            R.id.image_sweep_direction -> {
                if (spotCleaning){
                    AppHelper.showWarning(context, R.string.activity_device_warning_unable_set_sweep_direction_at_spot_clean)
                    return
                }
                setSettingVisibility(true)
                delegate?.get()?.resumeSweepDirection()
            }
            R.id.text_direction_grid -> {
                // NET is the grid pattern, matching the grid icons that setSweepDirection draws
                // for it.
                delegate?.get()?.notifyDirectionChanged(SweepDirection.NET)
                setSettingVisibility(false)
            }
            R.id.text_direction_z -> {
                delegate?.get()?.notifyDirectionChanged(SweepDirection.HORIZONTAL)
                setSettingVisibility(false)
            }
            else -> {
                // ignore
            }
        }
    }

    fun setSettingVisibility(visible: Boolean) {
        // The image and the chooser are shown alternately, never both: true shows the chooser and
        // false shows the image.
        sweepImage.visibility = if (visible) View.GONE else View.VISIBLE
        modeSetLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** 设置定点清扫状态
     *  @param spot true - 开启，false - 关闭
     *  */
    fun setSpotCleaning(spot: Boolean){
        spotCleaning = spot
        // Turning spot cleaning off redraws the stored direction. Because spotCleaning is already
        // false at that point, the guard in setSweepDirection lets the redraw through.
        if (spotCleaning) showSpotCleanIcon()
        else setSweepDirection(sweepDirection)
    }

    fun setSweepDirection(direction: SweepDirection) {
        // Returning early also skips storing the direction, so a value passed during spot cleaning
        // is dropped and the previous one is restored later.
        if (spotCleaning){
            return
        }
        sweepDirection = direction
       // With the gray text style the selected option uses the resource named unselected;
       // otherwise it is white. Below API 23 the deprecated Resources.getColor is used, because
       // Context.getColor was added in API 23.
       val selectedColor =  if (BuildFlavor.instance.isGrayTextStyle()) if (Build.VERSION.SDK_INT < 23) {
            context.resources.getColor(R.color.activity_device_widget_fan_direction_text_unselected)
        } else {
            context.getColor(R.color.activity_device_widget_fan_direction_text_unselected)
        } else Color.WHITE

        // The unselected color is a fixed hex color for the gray style, another fixed hex color
        // for the red style, and otherwise the unselected color resource. The gray style is
        // checked first, so it wins if both styles report true.
        val unSelectedColor =  if (BuildFlavor.instance.isGrayTextStyle()) Color.parseColor("#808080") else
            if (BuildFlavor.instance.isRedTextStyle()) Color.parseColor("#E20026") else
                if (Build.VERSION.SDK_INT < 23) {
            context.resources.getColor(R.color.activity_device_widget_fan_direction_text_unselected)
        } else {
            context.getColor(R.color.activity_device_widget_fan_direction_text_unselected)
        }

        // Any direction other than NET, such as HORIZONTAL, takes the Z branch.
        if (direction == SweepDirection.NET) {
            sweepImage.setImageResource(R.mipmap.activity_device_sweep_direction_mode_grid)
            gridDirectionText.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.mipmap.activity_device_sweep_direction_mode_grid_selected,
                0,
                0
            )
            gridDirectionText.setTextColor(selectedColor)

            zDirectionText.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.mipmap.activity_device_sweep_direction_mode_z_unselected,
                0,
                0
            )
            zDirectionText.setTextColor(unSelectedColor)

        } else {
            sweepImage.setImageResource(R.mipmap.activity_device_sweep_direction_mode_z)
            zDirectionText.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.mipmap.activity_device_sweep_direction_mode_z_selected,
                0,
                0
            )
            zDirectionText.setTextColor(selectedColor)

            gridDirectionText.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.mipmap.activity_device_sweep_direction_mode_grid_unselected,
                0,
                0
            )
            gridDirectionText.setTextColor(unSelectedColor)
        }
    }
}
