/*
 * A device status strip that inflates its layout into itself and, once setViewModel is given a
 * presenter, shows or hides its icons, or swaps their images, as the presenter's streams emit.
 * Each stream is observed on the Android main thread, because every handler writes view
 * properties. All subscriptions go into one CompositeDisposable, which is cleared when the view
 * leaves the window. Smart partition support is the one value read a single time rather than
 * observed.
 */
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
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.disposables.CompositeDisposable
import app.rx.schedulers.AndroidSchedulers
import app.mqtt.model.SilenceModeStatus
import app.mqtt.model.SweepDirection
import app.mqtt.model.FanMode
import alexa.errorHandler

class VacuumStatusWidgetApp2(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
    : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Holds every subscription made in setViewModel. It is cleared rather than disposed, so the
     * same container can take new subscriptions if setViewModel is called again later.
     */
    private val disposables = CompositeDisposable()

    private val lockIcon: ImageView
    private val dndIcon: ImageView
    private val smartBoosterIcon: ImageView
    private val windSpeedIcon: ImageView
    private val smartPartitionIcon: ImageView
    private val sweepDirectionIcon: ImageView

    init {
        // With attachToRoot set to true, the inflated layout becomes this view's child. The icon
        // fields are filled here, before setViewModel can run.
        val binding = DeviceStatusBinding.inflate(LayoutInflater.from(context), this, true)
        lockIcon = binding.lockIcon
        dndIcon = binding.dndIcon
        smartBoosterIcon = binding.smartBoosterIcon
        windSpeedIcon = binding.windSpeedIcon
        smartPartitionIcon = binding.smartPartitionIcon
        sweepDirectionIcon = binding.sweepDirectionIcon
    }

    /**
     * Two-argument form, used when the view is inflated from XML; it passes 0 for both the style
     * attribute and the style resource.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    override fun onDetachedFromWindow() {
        // Clearing before super ends all presenter updates, so no icon is written while the view
        // is off the window.
        disposables.clear()
        super.onDetachedFromWindow()
    }

    fun setViewModel(viewModel: DevicePresenter) {
        // If a getter returns null, the safe-call chain creates no subscription and adds nothing.
        // An error goes to errorHandler and ends only that stream.
        viewModel.getFeatureFlagOneSubject()?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onError = errorHandler, onNext = {
            if (it) {
                lockIcon.visibility = View.VISIBLE
                lockIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.child_lock_icon))
            } else {
                // GONE rather than INVISIBLE, so a hidden icon takes no space in the
                // ConstraintLayout.
                lockIcon.visibility = View.GONE
            }
        })?.let { disposables.add(it) }

        // A true value shows the smart booster icon and decodes its bitmap again on each emission.
        // A false value hides it.
        viewModel.getFeatureFlagTwoSubject()?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onError = errorHandler, onNext = { if (it) {
            smartBoosterIcon.visibility = View.VISIBLE
            smartBoosterIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.smart_booster_icon))
        } else {
            smartBoosterIcon.visibility = View.GONE
        }})?.let { disposables.add(it) }

        // Only ON_AND_IN_TIME shows the do-not-disturb icon. ON_BUT_OUT_OF_TIME is treated like
        // OFF. Any other status leaves the icon as it was.
        viewModel.getFeatureStatusSubject()?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onError = errorHandler, onNext = {
            when (it.status) {
                SilenceModeStatus.OFF, SilenceModeStatus.ON_BUT_OUT_OF_TIME -> dndIcon.visibility = View.GONE
                SilenceModeStatus.ON_AND_IN_TIME -> {
                    dndIcon.visibility = View.VISIBLE
                    dndIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.dnd_mode_icon))
                }
                else -> {}
            }
        })?.let { disposables.add(it) }

        // Emissions are raw codes, matched against each FanMode's code. An unmatched code keeps
        // the previous image. This stream never changes the icon's visibility.
        viewModel.getSweepFanModeSubject()?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onError = errorHandler, onNext = {
            when (it) {
                FanMode.NORMAL.code -> windSpeedIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.wind_speed_standard_icon))
                FanMode.HIGH.code -> windSpeedIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.wind_speed_strong_icon))
                FanMode.FULL.code -> windSpeedIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.wind_speed_full_icon))
                FanMode.SILENCE.code -> windSpeedIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.wind_speed_silence_icon))
                else -> {}
            }
        })?.let { disposables.add(it) }

        viewModel.getSweepDirectionSubject()?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onError = errorHandler, onNext = {
            when (it) {
                // Horizontal and vertical sweeping share one image. NET uses a separate image, and
                // any other code leaves the icon unchanged.
                SweepDirection.HORIZONTAL.code, SweepDirection.VERTICAL.code ->
                    sweepDirectionIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.sweep_direction_gong_icon))
                SweepDirection.NET.code ->
                    sweepDirectionIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.sweep_direction_jing_icon))
                else -> {}
            }
        })?.let { disposables.add(it) }

        // Read only once, when setViewModel runs. A later change in support is not reflected until
        // setViewModel is called again.
        if (viewModel.isSmartPartitionSupported()) {
            smartPartitionIcon.visibility = View.VISIBLE
            smartPartitionIcon.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.smart_partition_icon))
        } else {
            smartPartitionIcon.visibility = View.GONE
        }
    }
}
