/*
 * Shows one device as a list row: its picture, name, a title line from the presenter, and a live
 * status text with a connection indicator. bindDevice hands the device to the presenter first,
 * fills the static fields, then subscribes to the presenter's title stream and the device's state
 * stream on the main thread. hideContent and the next bindDevice drop those subscriptions, so a
 * recycled row never shows another device's updates. Taps on the edit and image views reach the
 * listener only while the presenter holds a device, and isOperational and canConnect read the
 * state subject's current value directly.
 */
package com.dorrinia.android.robohome.views.center

import ai.taldabex.android.vacuum.R
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.robohome.views.controls.DeviceStatusIndicator
import app.ui.binding.DeviceStatusBinding3
import app.device3.DeviceColor
import app.device3.DeviceRegistry
import listeners.DeviceItemListener
import app.devicecontrol.DeviceControlPresenter
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import app.mqtt.model.RobotStatus
import app.mqtt.model.SweepType
import app.ui.widget.ConnectionState

internal class DeviceViewHolder(view: ViewGroup): RecyclerView.ViewHolder(view) {

    /**
     * One presenter per holder, rebound to each new device; every state lookup in this class goes
     * through its deviceRef.
     */
    private val viewModel = DeviceControlPresenter()
    private var listener: DeviceItemListener? = null

    /**
     * Kept apart from disposables so the next bindDevice can dispose the earlier state stream
     * directly, although it is also added to disposables.
     */
    private var stateSubscription: Disposable? = null
    /**
     * Holds the title and state subscriptions; cleared at the start of bindDevice and in
     * hideContent.
     */
    private val disposables = CompositeDisposable()

    private val editNameImage: ImageView
    private val deviceNameLayout: ConstraintLayout
    private val deviceNameText: TextView
    private val shareFromText: TextView
    private val deviceImage: ImageView
    private val deviceStatusIndicator: DeviceStatusIndicator
    private val deviceStatusText: TextView

    init {
        val binding = DeviceStatusBinding3.bind(view)
        editNameImage = binding.editNameImage
        deviceNameLayout = binding.deviceNameLayout
        deviceNameText = binding.deviceNameText
        shareFromText = binding.shareFromText
        deviceImage = binding.deviceImage
        deviceStatusText = binding.deviceStatusText
        deviceStatusIndicator = binding.statusIndicator

        // The name is limited to one line of at most 10 ems and ends in an ellipsis when it is
        // longer.
        deviceNameText.maxEms = 10
        deviceNameText.maxLines = 1
        deviceNameText.ellipsize = TextUtils.TruncateAt.END
        // Both handlers look the device up at tap time, so a tap before any bindDevice does
        // nothing.
        binding.editNameImage.setOnClickListener { handleEditNameClick(this, it) }
        deviceImage.setOnClickListener { handleShareClick(this, it) }

        // Until a device is bound, the row shows blank texts and no edit icon or indicator.
        deviceNameText.text = ""
        editNameImage.visibility = View.INVISIBLE
        shareFromText.text = ""
        deviceStatusText.text = ""
        deviceStatusIndicator.visibility = View.INVISIBLE
    }

    companion object {
        /**
         * Companion helpers take the holder explicitly and can reach its private members; the
         * tapped view argument is not used.
         */
        private fun handleEditNameClick(holder: DeviceViewHolder, view: View) {
            holder.requestRename()
        }

        private fun handleShareClick(holder: DeviceViewHolder, view: View) {
            holder.requestShare()
        }

        private fun getShareFromText(holder: DeviceViewHolder): TextView {
            return holder.shareFromText
        }

        private fun getDeviceStatusText(holder: DeviceViewHolder): TextView {
            return holder.deviceStatusText
        }

        private fun getDeviceStatusIndicator(holder: DeviceViewHolder): DeviceStatusIndicator {
            return holder.deviceStatusIndicator
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space these views take, so the row keeps its height;
     * subscriptions are stopped before the presenter is unbound.
     */
    fun hideContent() {
        editNameImage.visibility = View.INVISIBLE
        deviceStatusIndicator.visibility = View.INVISIBLE
        deviceStatusText.visibility = View.INVISIBLE
        deviceNameLayout.visibility = View.INVISIBLE
        disposables.clear()
        viewModel.unbindDevice()
    }

    fun bindDevice(device: DeviceMoshi) {
        // Stops the previous device's streams before the presenter is rebound, so no late emission
        // lands on this row.
        disposables.clear()

        editNameImage.visibility = View.VISIBLE
        deviceStatusIndicator.visibility = View.VISIBLE
        deviceStatusText.visibility = View.VISIBLE
        deviceNameLayout.visibility = View.VISIBLE

        // deviceRef and titleText are read after this call, so the subscriptions below follow the
        // newly bound device.
        viewModel.bindDevice(device)

        // manufacturerId and modelId are asserted with !!, so a device missing either throws
        // NullPointerException; the color comes from the "color" entry of properties, or null when
        // properties is absent.
        val reg = DeviceRegistry.instance
        val bitmap = reg.getDeviceBitmap(
            device.manufacturerId!!,
            device.modelId!!,
            DeviceColor.fromName(device.properties?.get("color")))
        if(bitmap != null) {
            deviceImage.setImageBitmap(bitmap)
        }

        deviceNameText.text = device.deviceName

        // Each title emission is written to shareFromText on the main thread.
        disposables.add(viewModel.titleText
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { getShareFromText(this).text = it }))

        // Replace any previous device state subscription
        stateSubscription?.dispose()
        // If deviceRef, its referent or the state subject is null, the chain yields null,
        // stateSubscription stays null and nothing is added to disposables.
        stateSubscription = viewModel.deviceRef
            ?.get()
            ?.getStateSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onNext = { state ->
                val status = when(state) {
                    // The indicator has three states: OFFLINE and CONNECTING map to themselves and
                    // every other value, UNKNOWN and FIRMWARE_UPDATING included, maps to ONLINE.
                    RobotStatus.OFFLINE -> ConnectionState.OFFLINE
                    RobotStatus.CONNECTING -> ConnectionState.CONNECTING
                    else -> ConnectionState.ONLINE
                }
                val sweepMode = getViewModel()
                    .deviceRef?.get()?.getDeviceState()?.sweepMopMode ?: SweepType.SWEEP
                val text = when(state) {
                    RobotStatus.OFFLINE -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_offline)
                    RobotStatus.CONNECTING -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_connecting)
                    // ONLINE and IDLE share the idle text.
                    RobotStatus.ONLINE,
                    RobotStatus.IDLE -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_idle)
                    RobotStatus.CHARGING -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_charging)
                    RobotStatus.BATTERY_FULL -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_charging_finished)
                    RobotStatus.CHARGING_FOR_SWEEP -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_low_battery_charging)
                    RobotStatus.BACK_TO_CHARGE -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_low_battery_backing_to_charge)
                    RobotStatus.BACK_HOME -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_back_home)
                    // Only SWEEPING and SWEEPING_PAUSED depend on the sweep mode; the other
                    // sweeping states have one text each.
                    RobotStatus.SWEEPING -> getDeviceStatusText(this).context.getString(
                        when (sweepMode) {
                            SweepType.MOP -> R.string.device_status_mopping
                            else -> R.string.device_status_cleaning
                        }
                    )
                    RobotStatus.SWEEPING_PAUSED -> getDeviceStatusText(this).context.getString(
                        when (sweepMode) {
                            SweepType.MOP -> R.string.device_status_mopping_paused
                            else -> R.string.device_status_cleaning_paused
                        }
                    )
                    RobotStatus.RECOVER_LOCALIZATION -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_relocalizing)
                    RobotStatus.MANUAL_MOVE -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_move_to)
                    RobotStatus.UNKNOWN -> getDeviceStatusText(this).context
                        .getString(R.string.device_status_unknown)
                    RobotStatus.SWEEP_SPOT -> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_sweep_spot)
                    RobotStatus.SWEEP_SPOT_PAUSED-> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_sweep_spot_paused)
                    RobotStatus.BACK_HOME_PAUSED -> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_back_home_paused)
                    RobotStatus.REGION_SWEEP -> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_region_cleaning)
                    RobotStatus.REGION_SWEEP_PAUSED-> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_region_cleaning_paused)
                    RobotStatus.SMART_SWEEP -> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_smart_sweep_cleaning)
                    RobotStatus.SMART_SWEEP_PAUSE-> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_smart_sweep_paused)
                    RobotStatus.DRAWING_SWEEP -> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_drawing_cleaning)
                    RobotStatus.DRAWING_SWEEP_PAUSED-> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_drawing_cleaning_paused)
                    RobotStatus.FIRMWARE_UPDATING-> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_firmware_updating)
                    RobotStatus.SPEECH_UPDATING-> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_changing_voice)
                    RobotStatus.AUTO_EXPLORING -> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_auto_exploring)
                    RobotStatus.AUTO_EXPLORING_PAUSED-> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_auto_exploring_paused)
                    RobotStatus.EDGE_SWEEPING -> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_edge_sweeping)
                    RobotStatus.EDGE_SWEEPING_PAUSED-> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_edge_sweeping_paused)
                    else -> getDeviceStatusText(this)
                        .context.getString(R.string.device_status_offline)
                }
                getDeviceStatusText(this).text = text
                getDeviceStatusIndicator(this).setDeviceStatus(status)
            })?.also {
                // Also tracked in disposables so hideContent and the next bindDevice stop it
                // through clear.
                disposables.add(it)
            }
    }

    /**
     * A null listener turns rename and share taps into no-ops.
     */
    fun setListener(listener: DeviceItemListener?) {
        this.listener = listener
    }

    /**
     * Only asks the presenter to refresh sweep notifications; nothing is unbound or cleared here.
     */
    fun clearViewModel() {
        viewModel.refreshSweepNotifications()
    }

    private fun requestRename() {
        // Returns without calling the listener when the presenter holds no device.
        val device = viewModel.device ?: return
        listener?.onRenameRequested(device)
    }

    private fun requestShare() {
        // Same guard as requestRename: no device, no share request.
        val device = viewModel.device ?: return
        listener?.onShareRequested(device)
    }

    // A device without a known state, or one that is busy/unreachable, cannot be operated
    fun isOperational(): Boolean {
        // Reads the subject's current value synchronously; null arises when there is no device
        // reference or subject, or no value yet. Example: CHARGING gives true,
        // RECOVER_LOCALIZATION gives false.
        return when(viewModel.deviceRef?.get()?.getStateSubject()?.value) {
            RobotStatus.OFFLINE,
            RobotStatus.CONNECTING,
            RobotStatus.FIRMWARE_UPDATING,
            RobotStatus.SPEECH_UPDATING,
            RobotStatus.RECOVER_LOCALIZATION,
            RobotStatus.UNKNOWN,
            null -> false
            else -> true
        }
    }

    /**
     * Only OFFLINE and CONNECTING give false; unlike isOperational, a null state, UNKNOWN or an
     * updating state gives true.
     */
    fun canConnect(): Boolean {
        return when(viewModel.deviceRef?.get()?.getStateSubject()?.value) {
            RobotStatus.OFFLINE,
            RobotStatus.CONNECTING -> false
            else -> true
        }
    }

    /**
     * Returns the same presenter the row is bound with; the state callback uses it to read the
     * sweep mode.
     */
    fun getViewModel(): DeviceControlPresenter {
        return viewModel
    }
}
