/*
 * Shows a device's firmware update screen. It attaches the device named in the intent to a
 * FirmwareUpdateTracker view model and feeds the device's firmware progress stream into a progress
 * bar. On each start it waits for the tracker's completion, then compares versions to choose
 * between the update panel and the "no update" text. Tapping update checks the tracker's flags
 * before asking it to start, and the tracker reports outcomes back through onResult. All Rx
 * subscriptions share one CompositeDisposable, which is disposed in onDestroy.
 */
package com.dorrinia.android.robohome.views.settings.firmware_update

import ai.taldabex.android.vacuum.R
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.activity.BaseActivity
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.ui.binding.FirmwareUpdateBinding
import app.device3.DeviceManager
import app.device3.TaskOutcome
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import app.mqtt.model.RobotStatus
import app.ui.AppHelper
import app.ui.DateUtils
import app.version.VersionComparator
import app.firmware.FirmwareUpdateTracker
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class FirmwareUpdateActivity : BaseActivity(), TitleBarListener, FirmwareUpdateTracker.FirmwareUpdateListener {
    private lateinit var toolbar: CenterToolbar
    private lateinit var layoutUpdate: ConstraintLayout
    private lateinit var buttonUpdate: Button
    private lateinit var textFirmwareVersion: TextView
    private lateinit var textReleaseDate: TextView
    private lateinit var progressFirmware: ProgressBar
    private lateinit var textUpdateNote: TextView
    private lateinit var textNoUpdate: TextView

    private lateinit var viewModel: FirmwareUpdateTracker
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Holds the progress subscription and the completion subscription from every onStart. Each
     * onStart adds another, and none is released until onDestroy.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = FirmwareUpdateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(FirmwareUpdateTracker::class.java)
        // Registers this activity to receive the tracker's onResult callbacks.
        viewModel.setListener(this)

        toolbar = binding.toolbar
        layoutUpdate = binding.updateLayout
        buttonUpdate = binding.updateButton
        textFirmwareVersion = binding.firmwareVersionText
        textReleaseDate = binding.releaseDateText
        progressFirmware = binding.firmwareProgress
        textUpdateNote = binding.updateNoteText
        textNoUpdate = binding.noUpdateText

        buttonUpdate.setOnClickListener {
            startUpdate()
        }

        toolbar.delegate = this

        // If the extra is missing or empty, or the id matches no device, nothing is attached. The
        // containerRefValue chains below then yield null, so no progress is observed and
        // showFirmwareInfo shows the no-update text.
        val deviceId = intent?.getStringExtra("INTENT.INTENT_DEVICE_ID")
        if (!deviceId.isNullOrEmpty()) {
            DeviceManager.getInstance().getDeviceRefById(deviceId)?.let {
                viewModel.attach(it)
            }
        }
        // Each value is multiplied by 100 and truncated by toInt, so p = 0.427 sets the bar to 42.
        viewModel.containerRefValue?.get()?.getDeviceState()?.firmwareUpdateProcess?.observeOn(AndroidSchedulers.mainThread())?.let {
            val disposable = it.subscribeBy(onNext = { p ->
                progressFirmware.progress = (p * 100).toInt()
            })
            disposables.add(disposable)
        }

        // The panel stays hidden until getCompletion() completes and showFirmwareInfo() decides.
        layoutUpdate.visibility = View.INVISIBLE
        textNoUpdate.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Disposing first stops the progress and completion callbacks from touching the views
        // before the tracker is reset.
        disposables.dispose()
        disposables.clear()
        viewModel.reset()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // A new dialog is built on each start, and the field keeps only the latest one. An error
        // dismisses it without calling showFirmwareInfo, so the screen stays as onCreate left it,
        // with the panel hidden.
        val dialog = LoadingDialog.Builder(this).build()
        loadingDialog = dialog
        val subscription = viewModel.getCompletion().observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                dialog.dismiss()
            },
            onComplete = {
                dialog.dismiss()
                showFirmwareInfo()
            })
        disposables.add(subscription)
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        if (element == TitleBarAction.BACK) {
            finish()
        }
    }

    // --------------------------------------------------------------------------------------------
    // Updater

    private fun startUpdate() {
        // Taps while an update is running are ignored.
        if (viewModel.isUpdating) {
            return
        }
        // These two values are used only to pick the alert text when isBatteryOkForUpdate is
        // false.
        val batteryLevel = viewModel.containerRefValue?.get()?.getDeviceState()?.battery?.value
        val status = viewModel.containerRefValue?.get()?.getStateSubject()?.value
        if (viewModel.isBatteryOkForUpdate) {
            if (viewModel.needsUpgradeNotice) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.activity_firmware_update_migrating_warning)
                    .setNegativeButton(android.R.string.cancel) { _, _ -> }
                    .setPositiveButton(android.R.string.ok) { _, _ -> beginUpdate() }
                    .show()
            } else {
                beginUpdate()
            }
        } else {
            // Battery is checked first. A level of 25 while the status is SPEECH_UPDATING shows
            // the low-battery alert, and a null level skips this branch.
            if (batteryLevel != null && batteryLevel < 30) {
                AppHelper.showAlert(this, R.string.activity_firmware_update_warning_low_battery)
            } else if (status == RobotStatus.SPEECH_UPDATING) {
                AppHelper.showAlert(this, R.string.activity_device_voice_warning_operate_denied)
            } else {
                AppHelper.showAlert(this, R.string.activity_firmware_update_warning_wrong_device_status)
            }
            return
        }
    }

    private fun beginUpdate() {
        // The progress bar and the "updating" label appear only when the tracker accepts the
        // start. A false return shows the internal-error alert instead.
        if (viewModel.startUpdate()) {
            progressFirmware.visibility = View.VISIBLE
            buttonUpdate.text = getString(R.string.activity_firmware_update_button_updating)
        } else {
            AppHelper.showAlert(this, R.string.warning_internal_error)
        }
    }

    private fun showFirmwareInfo() {
        val info = viewModel.containerRefValue?.get()?.getDeviceState()?.latestFirmware
        val firmwareVer = viewModel.containerRefValue?.get()?.getDeviceState()?.currentFirmwareVersion
        // The panel appears only when both the latest info and the current version exist and the
        // current version compares ASCENDING against the latest, for example "3.2.0" against
        // "3.8.0". EQUAL or DESCENDING falls to the else branch and shows the no-update text.
        if (info != null && firmwareVer != null) {
            val cmp = VersionComparator.compare(firmwareVer, info.firmware)
            when (cmp) {
                ComparisonResult.ASCENDING -> {
                    // When canUpdate is false, a latest version at or above 4.0.0 is hidden. For
                    // example, "4.0.0" compares EQUAL and is hidden, while "3.8.0" compares
                    // ASCENDING and falls through to the checks below.
                    if (!viewModel.canUpdate) {
                        val thresh = VersionComparator.compare(info.firmware, "4.0.0")
                        if (thresh != ComparisonResult.ASCENDING) {
                            layoutUpdate.visibility = View.INVISIBLE
                            textNoUpdate.visibility = View.VISIBLE
                            return
                        }
                    }
                    // Even with a newer version available, the panel stays hidden when
                    // isFirmwareOld is true and hasPreferredEndpoint is false.
                    if (viewModel.isFirmwareOld && !viewModel.hasPreferredEndpoint) {
                        layoutUpdate.visibility = View.INVISIBLE
                        textNoUpdate.visibility = View.VISIBLE
                        return
                    }
                    layoutUpdate.visibility = View.VISIBLE
                    textNoUpdate.visibility = View.INVISIBLE
                    textFirmwareVersion.text = info.firmware
                    // Falls back to the raw date string when isoToDotDate returns null.
                    textReleaseDate.text = DateUtils.isoToDotDate(info.date) ?: info.date
                    textUpdateNote.text = info.brief
                    progressFirmware.visibility = View.INVISIBLE
                    // The label and progress bar are first reset to the idle state, then switched
                    // back if an update is running. This lets onResult re-call this method and get
                    // the display that matches the current state.
                    buttonUpdate.text = getString(R.string.activity_firmware_update_button_update)
                    if (viewModel.isUpdating) {
                        buttonUpdate.text = getString(R.string.activity_firmware_update_button_updating)
                        progressFirmware.visibility = View.VISIBLE
                    }
                }
                else -> {
                    layoutUpdate.visibility = View.INVISIBLE
                    textNoUpdate.visibility = View.VISIBLE
                }
            }
        } else {
            layoutUpdate.visibility = View.INVISIBLE
            textNoUpdate.visibility = View.VISIBLE
        }
    }

    // --------------------------------------------------------------------------------------------
    // FirmwareUpdateListener

    override fun onResult(updateStatus: TaskOutcome, message: String) {
        // FINISHED hides the panel. Any other outcome re-runs showFirmwareInfo, which restores the
        // idle button unless the tracker still reports isUpdating.
        if (updateStatus == TaskOutcome.FINISHED) {
            layoutUpdate.visibility = View.INVISIBLE
            textNoUpdate.visibility = View.VISIBLE
        } else {
            showFirmwareInfo()
        }
        // The device's firmware progress is cancelled for every outcome before the message dialog
        // is shown.
        viewModel.containerRefValue?.get()?.cancelFirmwareProgress()
        AppHelper.showMessageDialog(this, message)
    }
}
