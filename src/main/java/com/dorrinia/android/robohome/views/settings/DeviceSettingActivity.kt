/*
 * Shows the settings screen for one robot. onCreate reads a device id from the launching intent,
 * attaches the matching robot to a DeviceSettingsPresenter, and fills a RecyclerView through
 * DeviceSettingAdapter; taps come back through onCellClick. Each cell type either opens another
 * screen, passing the same device id extra, or shows a warning chosen from the presenter's status,
 * auto-clean and up-to-date flags. The rename, unbind, consumables and find-me calls are Rx
 * streams collected in one CompositeDisposable, which onDestroy disposes before clearing the
 * presenter's subscriptions. Rename and unbind both replace the single LoadingDialog field.
 */
package com.dorrinia.android.robohome.views.settings

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import alexa.ErrorMapper
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.help.HelpActivity
import com.dorrinia.android.robohome.views.settings.adatpive_floor_detection.AdaptiveFloorDetectionActivity
import com.dorrinia.android.robohome.views.settings.consumable.ConsumableItemActivity
import com.dorrinia.android.robohome.views.settings.device_info.DeviceInfoActivity
import com.dorrinia.android.robohome.views.settings.device_voice.DeviceVoiceActivity
import com.dorrinia.android.robohome.views.settings.do_not_disturb.DoNotDisturbActivity
import com.dorrinia.android.robohome.views.settings.firmware_update.FirmwareUpdateActivity
import com.dorrinia.android.robohome.views.settings.google_assistant.GoogleAssistantActivity
import com.dorrinia.android.robohome.views.settings.google_home.GoogleHomeServiceActivity
import com.dorrinia.android.robohome.views.settings.kids_mode.KidsModeActivity
import com.dorrinia.android.robohome.views.settings.load_map.LoadMapActivity
import com.dorrinia.android.robohome.views.settings.schedule.ScheduleSweepActivity
import com.dorrinia.android.robohome.views.settings.share_device.ShareDeviceActivity
import com.dorrinia.android.robohome.views.settings.sweep_history.SweepHistoryActivity
import com.dorrinia.android.robohome.views.settings.sweep_partition.SweepPartitionActivity
import app.robot.BuildFlavor
import app.ui.binding.DeviceSettingBinding
import app.settings.account.DividerItemDecoration
import app.device3.DeviceManager
import app.device3.DeviceRegistry
import app.device3.HardwareGeneration
import app.device3.TeslaModel
import app.devicesettings.DeviceSettingsPresenter
import app.error.ErrorCode
import app.error.ApiException
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import logging.Logger
import app.mqtt.model.RobotStatus
import app.ui.AppHelper
import app.ui.widget.GenericCell
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

/**
 * Listens for cell taps and switch toggles through GenericCell.CellListener, and for toolbar
 * buttons through TitleBarListener. Every callback needs onCreate to have run first, because the
 * lateinit fields are set there.
 */
class DeviceSettingActivity : BaseActivity(), GenericCell.CellListener, TitleBarListener {

    private lateinit var toolbar: CenterToolbar
    private lateinit var recyclerSettings: RecyclerView

    /**
     * Loading dialog for the rename and unbind requests. It is null until the first request and is
     * replaced with a new one for each request.
     */
    private var dialog: LoadingDialog? = null
    /**
     * Comes from ViewModelProvider, so the same presenter is returned across configuration changes
     * of this activity. Its robotRef stays null when no device matched the intent's id.
     */
    private lateinit var viewModel: DeviceSettingsPresenter
    private lateinit var adapterSettings: DeviceSettingAdapter
    /**
     * Holds every Rx subscription started on this screen. After onDestroy disposes it, anything
     * added later is disposed at once.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DeviceSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar = binding.toolbar
        recyclerSettings = binding.recyclerSettings
        // Toolbar button taps come back through onTitleBarAction below.
        toolbar.setDelegate(this)

        viewModel = ViewModelProvider(this).get(DeviceSettingsPresenter::class.java)

        if (intent != null) {
            // The device id arrives under this literal key. Each screen launched from this
            // activity gets the id under the same key.
            val deviceId = intent.getStringExtra("INTENT.INTENT_DEVICE_ID")
            if (!deviceId.isNullOrEmpty()) {
                // If DeviceManager knows no device with this id, no robot is attached. The cells
                // that look up a device id then fall back to the internal-error warning.
                val robotRef = DeviceManager.getInstance().getDeviceRefById(deviceId)
                if (robotRef != null) {
                    viewModel.attachRobot(robotRef)
                }
            }
        }

        // True unless isOwner() explicitly returns false. With no attached robot, null !=
        // false, so the adapter is built in the owner layout.
        val deviceRefOwnerDev = if (viewModel.robotRef?.get()?.isOwner() != false) {
            true
        } else {
            false
        }

        // The presenter reaches the adapter only through a WeakReference. The activity itself is
        // passed as the third argument.
        adapterSettings = DeviceSettingAdapter(deviceRefOwnerDev, WeakReference(viewModel), this)
        adapterSettings.setContext(this)

        // Both calls are skipped when getDevice() returns null. The adapter then has no name, and
        // no consumables request is made.
        viewModel.getDevice()?.deviceName?.let { adapterSettings.setDeviceName(it) }
        // Starts the consumables request as soon as the screen is built; a successful result is
        // only logged.
        viewModel.getDevice()?.deviceId?.let(::getConsumables)

        val lm = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerSettings.layoutManager = lm
        recyclerSettings.adapter = adapterSettings
        recyclerSettings.addItemDecoration(DividerItemDecoration())
    }

    override fun onDestroy() {
        // Disposing first keeps the rename, unbind, consumables and find-me callbacks from
        // touching dialogs or views after the activity is gone.
        if (! disposables.isDisposed) {
            disposables.dispose()
        }
        viewModel.clearSubscriptions()
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
        // Rebinds every row whenever the screen comes back to the front, so the rows match the
        // presenter's current state after a child screen closes.
        adapterSettings.notifyDataSetChanged()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {
            // The back button goes through onBackPressed, so the clear_map result is set here too.
            // Any other toolbar action is ignored.
            TitleBarAction.BACK -> onBackPressed()
            else -> {
            }
        }
    }

    /**
     * Routes a tapped cell. Most branches follow one pattern: a guard on auto-clean, connection
     * status or an up-to-date flag, then a screen started with the device id, or the
     * internal-error warning when no id can be read. Each guard returns early, so the order of the
     * guards decides which warning the user sees.
     */
    override fun onCellClick(cellType: GenericCell.CellType) {
        // Logs the enum name of the tapped cell.
        Logger.log("$cellType")
        when (cellType) {
            GenericCell.CellType.SHARE_DEVICE -> {
                // The id is read from the robot reference at each tap, not cached. If the
                // reference yields null at that moment, the warning is shown instead.
                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, ShareDeviceActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.DEVICE_NAME -> {
                // Renaming is refused while auto-clean is enabled, with the no-permission warning.
                if (viewModel.isAutoCleanEnabled()) {
                    AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
                    return
                }
                showChangeNameDialog()
            }
            GenericCell.CellType.DEVICE_INFO -> {
                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, DeviceInfoActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.DEVICE_VOICE -> {
                // switch to offline settings when the device goes offline
                if (viewModel.robotStatus == RobotStatus.OFFLINE || viewModel.robotStatus == RobotStatus.CONNECTING) {
                    openOfflineSettings()
                    return
                }

                // Voice settings open only when the firmware is up to date; otherwise the
                // not-supported warning shows.
                if (!viewModel.isFirmwareUpToDate) {
                    AppHelper.showWarning(this, R.string.activity_device_setting_warning_not_support_device_voice_feature)
                    return
                }

                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, DeviceVoiceActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.SMART_PRESSURIZATION -> {
                // switch to offline settings when the device goes offline
                if (viewModel.robotStatus == RobotStatus.OFFLINE || viewModel.robotStatus == RobotStatus.CONNECTING) {
                    openOfflineSettings()
                    return
                }

                if (!viewModel.isAppUpToDate) {
                    // isOwner() == true picks the owner text, so a missing robot gets the
                    // user text here. In LOAD_MAP, SWEEP_PARTITION and CLEAR_MAP the check is ==
                    // false, so a missing robot gets the owner text there.
                    AppHelper.showWarning(this, if (viewModel.robotRef?.get()?.isOwner() == true) {
                        R.string.activity_device_warning_drawing_sweep_firmware_require_for_owner
                    } else {
                        R.string.activity_device_warning_drawing_sweep_firmware_require_for_user
                    })
                    return
                }

                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, AdaptiveFloorDetectionActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            // Tapping this cell does nothing.
            GenericCell.CellType.PERSONALISE           -> {
            }
            GenericCell.CellType.FIRMWARE_UPDATE       -> {
                // Both OFFLINE and CONNECTING count as unreachable here. In that case the user
                // goes to the offline screen instead of firmware update.
                val status = viewModel.robotStatus

                if (status == RobotStatus.OFFLINE || status == RobotStatus.CONNECTING) {
                    // switch to offline settings when the device goes offline
                    openOfflineSettings()
                    return
                }

                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, FirmwareUpdateActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.DO_NOT_DISTURB        -> {
                val status = viewModel.robotStatus

                if (status == RobotStatus.OFFLINE || status == RobotStatus.CONNECTING) {
                    // switch to offline settings when the device goes offline
                    openOfflineSettings()
                    return
                }

                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, DoNotDisturbActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.CHILD_SAFETY_LOCK     -> {
                val status = viewModel.robotStatus

                if (status == RobotStatus.OFFLINE || status == RobotStatus.CONNECTING) {
                    // switch to offline settings when the device goes offline
                    openOfflineSettings()
                    return
                }

                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, KidsModeActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.REPORT_BUG            -> {
                // Builds a plain-text send intent for a support message. EXTRA_EMAIL takes an
                // array of recipients, and the chooser lets the user pick the app.
                val i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@company.example"))
                i.putExtra(Intent.EXTRA_SUBJECT, this.resources.getString(R.string.activity_contact_us_text_technical_support))
                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                // Only a modelId equal to IQ500's code yields "iQ500"; any other value, including
                // null, yields "iQ600".
                val model = if (viewModel.robotRef?.get()?.getDevice()?.modelId == TeslaModel.IQ500.getCodeValue()) "iQ500" else "iQ600"
                // The report template is formatted with two arguments: the device id, which may be
                // null, and the model label chosen above.
                val z = this.resources.getString(R.string.activity_device_setting_report_bug_text)
                i.putExtra(Intent.EXTRA_TEXT, String.format(z, deviceId, model))
                this.startActivity(Intent.createChooser(i, ""))
            }
            GenericCell.CellType.FIND_ME               -> {
                // Find-me is blocked first for auto-clean and then for an unreachable robot. Here
                // an unreachable robot gets a warning, not the offline screen.
                if (viewModel.isAutoCleanEnabled()) {
                    AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
                    return
                }

                val status = viewModel.robotStatus
                if (status == RobotStatus.OFFLINE || status == RobotStatus.CONNECTING) {
                    AppHelper.showWarning(this, R.string.warning_device_is_offline)
                    return
                }

                startFindMe()
            }
            GenericCell.CellType.HELP                  -> {
                val intent = Intent(this, HelpActivity::class.java)
                // Every help request carries the vacuum help type. The model hint is added only
                // when the build-flavor check below is true.
                intent.putExtra("com.dorrinia.android.robohome.intent.help_type", "VACUUM_DEVICE_HELP")
                if (BuildFlavor.instance.isTesla) {
                    // output a hint for displaying the correct help according to the device model
                    val model = when (DeviceRegistry.instance.getGeneration(viewModel.getDevice()?.manufacturerId, viewModel.getDevice()?.modelId)) {
                        HardwareGeneration.GEN_TWO -> "TESLA_iQ600"
                        else -> "TESLA_iQ500"
                    }
                    intent.putExtra("com.dorrinia.android.robohome.intent.help.model_type", model)
                }
                startActivity(intent)
            }
            GenericCell.CellType.GOOGLE_ASSISTANT      -> {
                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                val am = Intent(this, GoogleAssistantActivity::class.java)
                am.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                startActivity(am)
            }
            GenericCell.CellType.GOOGLE_HOME           -> {
                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, GoogleHomeServiceActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.LOAD_MAP              -> {
                // switch to offline settings when the device goes offline
                if (viewModel.robotStatus == RobotStatus.OFFLINE || viewModel.robotStatus == RobotStatus.CONNECTING) {
                    openOfflineSettings()
                    return
                }

                // LOAD_MAP is gated on isHardwareUpToDate; the warning text depends on whether
                // the user is the owner.
                if (!viewModel.isHardwareUpToDate) {
                    val warningMessage = if (viewModel.robotRef?.get()?.isOwner() == false) {
                        R.string.warning_firmware_update_user
                    } else {
                        R.string.warning_firmware_update_owner
                    }
                    AppHelper.showWarning(this, warningMessage)
                    return
                }

                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, LoadMapActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.SWEEP_PARTITION       -> {
                if (viewModel.isAutoCleanEnabled()) {
                    AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
                    return
                }

                // The module check runs before the offline check here, unlike in LOAD_MAP. So an
                // offline robot with an outdated module gets the update warning, not the offline
                // screen.
                if (!viewModel.isModuleUpToDate) {
                    val warningMessage = if (viewModel.robotRef?.get()?.isOwner() == false) {
                        R.string.warning_firmware_update_user
                    } else {
                        R.string.warning_firmware_update_owner
                    }
                    AppHelper.showWarning(this, warningMessage)
                    return
                }

                // switch to offline settings when the device goes offline
                if (viewModel.robotStatus == RobotStatus.OFFLINE || viewModel.robotStatus == RobotStatus.CONNECTING) {
                    openOfflineSettings()
                    return
                }

                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, SweepPartitionActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.SWEEP_RESULT          -> {
                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, SweepHistoryActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.SCHEDULE              -> {
                // Schedules are blocked only for auto-clean. The robot's status is not checked
                // before the schedule screen opens.
                if (viewModel.isAutoCleanEnabled()) {
                    AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
                    return
                }

                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, ScheduleSweepActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.CLEAR_MAP             -> {
                if (viewModel.isAutoCleanEnabled()) {
                    AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
                    return
                }

                // An unreachable robot gets the offline warning here rather than the offline
                // screen.
                val status = viewModel.robotStatus
                if (status == RobotStatus.OFFLINE || status == RobotStatus.CONNECTING) {
                    AppHelper.showWarning(this, R.string.warning_device_is_offline)
                    return
                }

                // The confirmation appears only after the auto-clean, status and software checks
                // all pass. showClearMapDialog then checks the robot's state again for updates in
                // progress.
                if (!viewModel.isSoftwareUpToDate) {
                    val warningMessage = if (viewModel.robotRef?.get()?.isOwner() == false) {
                        R.string.warning_firmware_update_user
                    } else {
                        R.string.warning_firmware_update_owner
                    }
                    AppHelper.showWarning(this, warningMessage)
                    return
                }

                showClearMapDialog()
            }
            GenericCell.CellType.CONSUMABLE            -> {
                val deviceId = viewModel.robotRef?.get()?.getDevice()?.deviceId
                if (deviceId != null) {
                    val intent = Intent(this, ConsumableItemActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                    startActivity(intent)
                } else {
                    AppHelper.showWarning(this, R.string.warning_internal_error)
                }
            }
            GenericCell.CellType.UNBIND                -> {
                // Unbinding always asks for confirmation first. deleteDevice runs only from the
                // dialog's positive button.
                showUnbindConfirm()
            }
            GenericCell.CellType.DIVIDER               -> {
            }
            else -> {
            }
        }
    }

    /**
     * Switch toggles are ignored on this screen.
     */
    override fun onSwitchToggled(cellType: GenericCell.CellType, on: Boolean) {

    }


    override fun onBackPressed() {
        val intent = Intent()
        // The caller receives result code 1 with viewModel.isDestroyed under the clear_map
        // extra.
        intent.putExtra("com.dorrinia.robohome.android.intent.clear_map", viewModel.isDestroyed)
        // setResult has to come before super.onBackPressed. That call finishes the activity, and
        // the result is delivered from it.
        setResult(1, intent)
        super.onBackPressed()
    }

    /**
     * Sends the unbind request through the presenter. On completion it dismisses the loading
     * dialog and returns to the main screen. On error it picks a message: API errors by mapped
     * code, socket timeouts and connect failures the timeout warning, an unknown host the network
     * error, anything else the internal-error warning. With no device loaded it returns without a
     * request.
     */
    private fun deleteDevice() {
        if (viewModel.getDevice() == null) {
            return
        }

        // A dialog still showing from an earlier request is dismissed and dropped before a new one
        // is built, so the field tracks only the newest dialog.
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
                dialog = null
            }
        }

        dialog = LoadingDialog.Builder(this).build()

        // Results are observed on the main thread, because both handlers touch dialogs and views.
        disposables.add(viewModel.unbindDevice()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            dialog?.dismiss()
                            if (it is ApiException) {
                                // ErrorMapper may return null. In that case error and code are
                                // both null, the code counts as 0, and the final branch shows the
                                // network-error warning.
                                val errorResponse = ErrorMapper.toDeviceError(it)
                                val error = errorResponse?.error
                                when {
                                    // Each of these three login-related codes leads to the
                                    // login-expired warning rather than an error message.
                                    error == ErrorCode.INVALID_USER_ID ||
                                    error == ErrorCode.INVALID_REFRESH_TOKEN ||
                                    error == ErrorCode.NO_LOGIN_INFO -> {
                                        showLoginExpiredWarning()
                                    }
                                    // The device share was revoked by the owner, so this operation is forbidden now.
                                    error == ErrorCode.FORBIDDEN -> {
                                        // The trial-expired text is used only when auto-clean is
                                        // on and the device reports itself expired. Either alert
                                        // returns to the main screen when its button is pressed.
                                        AppHelper.showAlert(this, if (viewModel.isAutoCleanEnabled() && viewModel.getDevice()!!.isExpired()) {
                                            R.string.activity_random_try_warning_trial_expired
                                        } else {
                                            R.string.warning_device_owner_revoked_access_permission
                                        }) { _, _ ->
                                            returnToMainScreen()
                                        }
                                    }
                                    (errorResponse?.code ?: 0) >= 500 -> AppHelper.showWarning(this, R.string.warning_server_error)
                                    else -> AppHelper.showWarning(this, R.string.warning_network_error)
                                }
                            } else if (it is SocketTimeoutException) {
                                AppHelper.showWarning(this, R.string.warning_network_timeout)
                            } else if (it is UnknownHostException) {
                                showNetworkError()
                            } else if (it is ConnectException) {
                                AppHelper.showWarning(this, R.string.warning_network_timeout)
                            } else {
                                AppHelper.showWarning(this, R.string.warning_internal_error)
                            }
                        },
                        onComplete = {
                            dialog?.dismiss()
                            returnToMainScreen()
                        }
                ))
    }

    /**
     * The confirm title fills the device name into a format string. When no device is loaded,
     * nothing is shown.
     */
    private fun showUnbindConfirm() {
        if (viewModel.getDevice() == null) {
            return
        }

        AlertDialog.Builder(this)
                .setTitle(String.format(getString(R.string.activity_device_center_warning_title_confirm_to_delete_device),
                        viewModel.getDevice()?.deviceName))
                .setMessage(R.string.activity_device_center_warning_delete_device)
                .setPositiveButton(R.string.activity_device_center_button_confirm_delete_device) { _, _ ->
                    deleteDevice()
                }.setNegativeButton(android.R.string.cancel) { _, _ ->
                }.show()
    }

    /**
     * The unreachable branches that do not just show a warning open this screen, without passing a
     * device id.
     */
    private fun openOfflineSettings() {
        startActivity(Intent(this, SettingOfflineActivity::class.java))
    }

    /**
     * Checks the typed name, then either sends it or shows an alert that reopens the rename
     * dialog. A name is sent when it has 1 to 20 characters and is not all whitespace. For
     * example, 21 letters gets the length alert, and three spaces gets the empty-name alert.
     */
    private fun changeDeviceName(name: String) {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
                dialog = null
            }
        }
        // The new loading dialog is built before validation. On the invalid path below it is
        // dismissed again without a request being sent.
        dialog = LoadingDialog.Builder(this).build()
        if (name.isNotEmpty() && name.length <= 20 && ! name.isBlank()) {
            // The request carries a copy of the device with properties set to null, and the new
            // name is written to that copy. If viewModel.getDevice() is null, the payload passed on is
            // null.
            val devicePayload = viewModel.getDevice()?.copy(properties = null)
            devicePayload?.deviceName = name
            disposables.add(viewModel
                    .changeDeviceName(devicePayload)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        dialog!!.dismiss()
                        if (it is ApiException) {
                            val errorResponse = ErrorMapper.toDeviceError(it)
                            val error = errorResponse?.error
                            when {
                                error == ErrorCode.INVALID_USER_ID ||
                                error == ErrorCode.INVALID_REFRESH_TOKEN ||
                                error == ErrorCode.NO_LOGIN_INFO -> {
                                    showLoginExpiredWarning()
                                }
                                // The device share was revoked by the owner, so this operation is forbidden now.
                                error == ErrorCode.FORBIDDEN -> {
                                    AppHelper.showAlert(this, if (viewModel.isAutoCleanEnabled() && viewModel.getDevice()!!.isExpired()) {
                                        R.string.activity_random_try_warning_trial_expired
                                    } else {
                                        R.string.warning_device_owner_revoked_access_permission
                                    }) { _, _ ->
                                        returnToMainScreen()
                                    }
                                }
                                (errorResponse?.code ?: 0) >= 500 -> AppHelper.showWarning(this, R.string.warning_server_error)
                                else -> AppHelper.showWarning(this, R.string.warning_network_error)
                            }
                        } else if (it is SocketTimeoutException) {
                            AppHelper.showWarning(this, R.string.warning_network_timeout)
                        } else if (it is UnknownHostException) {
                            showNetworkError()
                        } else if (it is ConnectException) {
                            AppHelper.showWarning(this, R.string.warning_network_timeout)
                        } else {
                            AppHelper.showWarning(this, R.string.warning_internal_error)
                        }
                    }, onSuccess = {
                        dialog!!.dismiss()
                        // update the device name
                        it?.let {
                            // The value emitted by changeDeviceName becomes the displayed name,
                            // not the typed text. The rows are refreshed only when that value is
                            // non-null; otherwise only the dialog is dismissed.
                            adapterSettings.setDeviceName(it)
                            adapterSettings.notifyDataSetChanged()
                        }
                    }))
            // Returning here keeps the invalid-name alerts below from also running after a request
            // is sent.
            return
        }

        dialog?.dismiss()

        // A non-blank name that reaches this point must be over 20 characters, so it gets the
        // length alert. Empty or blank names get the empty-name alert. Pressing either alert's
        // button reopens the rename dialog.
        if (name.isNotEmpty() && ! name.isBlank()) {
            AppHelper.showAlert(this, R.string.activity_device_center_warning_device_name_length_invalid) { _, _ ->
                showChangeNameDialog()
            }
        } else {
            AppHelper.showAlert(this, R.string.activity_device_center_warning_device_name_empty) { _, _ ->
                showChangeNameDialog()
            }
        }
    }

    /**
     * The suppression covers inflating the dialog layout with a null parent, which lint would
     * otherwise flag.
     */
    @SuppressLint("InflateParams")
    private fun showChangeNameDialog() {
        if (viewModel.getDevice() == null) {
            return
        }

        val contentView = layoutInflater.inflate(R.layout.dialog_change_name, null as ViewGroup?)
        val nameInput = contentView.findViewById<EditText>(R.id.input_name)

        nameInput.requestFocus()

        // The current name, or empty text if there is none, is both the hint and the starting
        // value. The cursor is placed after its last character.
        val deviceName = viewModel.getDevice()?.deviceName ?: ""
        nameInput.hint = deviceName
        nameInput.setText(deviceName)
        nameInput.setSelection(deviceName.length)

        val dialog = AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.activity_device_center_warning_title_change_device_name)
            .setView(contentView)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                changeDeviceName(nameInput.text.toString())
            }.setNegativeButton(android.R.string.cancel) { _, _ ->
            }.create()

        // The keyboard is shown once the dialog is on screen. It is hidden on any dismissal,
        // whether by OK or Cancel.
        dialog.setOnShowListener { _ ->
            AppHelper.showKeyboardDelayed(this, nameInput)
        }

        dialog.setOnDismissListener { _ ->
            AppHelper.hideKeyboard(this, nameInput)
        }

        dialog.show()
    }
    private fun showClearMapDialog() {
        // clearing the map is refused while firmware or voice is updating
        val status = viewModel.robotRef?.get()?.getStateSubject()?.value
        when (status) {
            RobotStatus.FIRMWARE_UPDATING -> {
                AppHelper.showWarning(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
            }
            RobotStatus.SPEECH_UPDATING -> {
                AppHelper.showWarning(this, R.string.activity_device_warning_voice_updating_forbid_operating)
            }
            else -> {
                // Confirming calls viewModel.releaseRobot(); cancelling leaves everything
                // unchanged.
                AppHelper.showOkDialog(this, R.string.activity_device_setting_warning_confirm_clear_map, { _, _ ->
                    viewModel.releaseRobot()
                }, { _, _ ->
                    // do nothing
                })
            }
        }
    }
    /**
     * Calls viewModel.resetRobot(), shows the find-me cell's description, then hides it again
     * after five seconds. Only the cells currently attached to the RecyclerView are visited, so a
     * find-me row scrolled off screen is not touched.
     */
    private fun startFindMe() {
        viewModel.resetRobot()
        recyclerSettings.children.forEach {
            if (it is GenericCell) {
                if (GenericCell.CellType.FIND_ME == it.cellType) {
                    it.setDescriptionVisible(true)
                }
            }
        }
        // The timer emits once after five seconds. If it errors, -1 is emitted instead, so the
        // description is hidden either way. Disposal in onDestroy cancels a hide that has not run
        // yet.
        disposables.add(Observable
            .timer(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { _: Throwable ->
                Observable.just(-1)
            }
            .subscribeBy(onNext = {
                recyclerSettings.children.forEach { cell ->
                    if (cell is GenericCell) {
                        if (GenericCell.CellType.FIND_ME == cell.cellType) {
                            cell.setDescriptionVisible(false)
                        }
                    }
                }
            }))
    }
    /**
     * Requests consumables for the device; success is only logged. On failure, a message appears
     * only for the login codes, FORBIDDEN and ConnectException. Other API codes, timeouts, unknown
     * hosts and all other exceptions pass without any message.
     */
    private fun getConsumables(deviceId: String) {
        // The weak reference is read only in the FORBIDDEN check. A null anywhere along that chain
        // makes the comparison false, which picks the revoked-access text.
        val ref = WeakReference(this)
        disposables.add(viewModel.getConsumables(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.log("get consumables success")
                }, {
                    if (it is ApiException) {
                        val errorResponse = ErrorMapper.toDeviceError(it)
                        val error = errorResponse?.error
                        when {
                            error == ErrorCode.INVALID_USER_ID ||
                            error == ErrorCode.INVALID_REFRESH_TOKEN ||
                            error == ErrorCode.NO_LOGIN_INFO -> {
                                showLoginExpiredWarning()
                            }
                            // The device share was revoked by the owner, so this operation is forbidden now.
                            error == ErrorCode.FORBIDDEN -> {
                                AppHelper.showAlert(this, if (ref.get()?.viewModel?.isAutoCleanEnabled() == true && ref.get()?.viewModel?.getDevice()?.isExpired() == true) {
                                    R.string.activity_random_try_warning_trial_expired
                                } else {
                                    R.string.warning_device_owner_revoked_access_permission
                                }) { _, _ ->
                                    returnToMainScreen()
                                }
                            }
                        }
                        // Returns from the error lambda only, not from getConsumables.
                        return@subscribe
                    } else if (it is ConnectException) {
                        AppHelper.showWarning(this, R.string.warning_network_timeout)
                        return@subscribe
                    }
                }))
    }
}
