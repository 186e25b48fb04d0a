package ai.taldabex.android.app.views.device.vacuum

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.DeviceStatusBinding
import app.map.DevicePresenter
import app.callback.g
import app.mqtt.model.SilenceModeStatus
import app.mqtt.model.SweepDirection
import app.mqtt.model.SweepFanMode
import util.errorHandler

/**
 * A row of status icons, each driven by one presenter stream or flag wired up in setViewModel.
 */
class VacuumStatusWidgetApp2(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
    : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val disposables = m5.a_2()

    private val lockIcon: ImageView
    private val dndIcon: ImageView
    private val smartBoosterIcon: ImageView
    private val windSpeedIcon: ImageView
    private val smartPartitionIcon: ImageView
    private val sweepDirectionIcon: ImageView

    init {
        // Inflated with attachToParent true, so the icons become direct children of this layout.
        val binding = DeviceStatusBinding.inflate(LayoutInflater.from(context), this, true)
        lockIcon = binding.deviceLockIv
        dndIcon = binding.deviceDndIv
        smartBoosterIcon = binding.deviceSmartBoosterIv
        windSpeedIcon = binding.deviceWindSpeedIv
        smartPartitionIcon = binding.deviceSmartPartitionIv
        sweepDirectionIcon = binding.deviceSweepDirectionIv
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    override fun onDetachedFromWindow() {
        disposables.d()
        super.onDetachedFromWindow()
    }

    /**
     * A null stream is skipped, leaving that icon as inflated. Smart partition is read once here
     * rather than observed, so a later change needs another call.
     */
    fun setViewModel(viewModel: DevicePresenter) {
        // The child lock icon follows sweepCountSubjectB. True shows it, and false sets it to GONE
        // so it takes no space.
        viewModel.sweepCountSubjectB?.z(l5.a_2.a())?.g(onError = errorHandler, onNext = {
            if (it) {
                lockIcon.visibility = View.VISIBLE
                lockIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.child_lock_icon))
            } else {
                lockIcon.visibility = View.GONE
            }
        })?.let { disposables.c(it) }

        viewModel.dyeingSubject?.z(l5.a_2.a())?.g(onError = errorHandler, onNext = { if (it) {
            smartBoosterIcon.visibility = View.VISIBLE
            smartBoosterIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.smart_booster_icon))
        } else {
            smartBoosterIcon.visibility = View.GONE
        }})?.let { disposables.c(it) }

        // Only ON_AND_IN_TIME shows the icon. ON_BUT_OUT_OF_TIME hides it like OFF, and any other
        // status leaves it unchanged.
        viewModel.deviceStateSubject?.z(l5.a_2.a())?.g(onError = errorHandler, onNext = {
            when (it.status) {
                SilenceModeStatus.OFF, SilenceModeStatus.ON_BUT_OUT_OF_TIME -> dndIcon.visibility = View.GONE
                SilenceModeStatus.ON_AND_IN_TIME -> {
                    dndIcon.visibility = View.VISIBLE
                    dndIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.dnd_mode_icon))
                }
                else -> {}
            }
        })?.let { disposables.c(it) }

        // Each fan mode code picks a wind speed image. An unmatched code keeps the previous image,
        // and visibility is never changed here.
        viewModel.sweepCountSubject?.z(l5.a_2.a())?.g(onError = errorHandler, onNext = {
            when (it) {
                SweepFanMode.NORMAL.code -> windSpeedIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.wind_speed_standard_icon))
                SweepFanMode.HIGH.code -> windSpeedIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.wind_speed_strong_icon))
                SweepFanMode.FULL.code -> windSpeedIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.wind_speed_full_icon))
                SweepFanMode.SILENCE.code -> windSpeedIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.wind_speed_silence_icon))
                else -> {}
            }
        })?.let { disposables.c(it) }

        // Horizontal and vertical share one icon. An unmatched code keeps the last image shown.
        viewModel.sweepTimeSubject?.z(l5.a_2.a())?.g(onError = errorHandler, onNext = {
            when (it) {
                SweepDirection.HORIZONTAL.code, SweepDirection.VERTICAL.code ->
                    sweepDirectionIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.sweep_direction_gong_icon))
                SweepDirection.NET.code ->
                    sweepDirectionIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.sweep_direction_jing_icon))
                else -> {}
            }
        })?.let { disposables.c(it) }

        if (viewModel.isSmartPartitionSupported) {
            smartPartitionIcon.visibility = View.VISIBLE
            smartPartitionIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.smart_partition_icon))
        } else {
            smartPartitionIcon.visibility = View.GONE
        }
    }
}
