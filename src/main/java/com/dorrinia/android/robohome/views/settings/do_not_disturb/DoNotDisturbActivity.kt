/*
 * Edits a device's do-not-disturb setting: an on/off switch plus start and end times.
 * SilenceModePresenter holds the values in three subjects (enabled, start time, end time).
 * onCreate subscribes the views to those subjects and then asks for a refresh. A switch click or a
 * picked time pushes the new value into its subject and calls saveSettings. saveSettings commits
 * through the presenter behind a loading dialog and keeps only one save subscription live. Back
 * with changed times offers exit or save-and-exit, and onDestroy disposes every subscription
 * before releasing the presenter.
 */
package com.dorrinia.android.robohome.views.settings.do_not_disturb

import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.DoNotDisturbBinding
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.device3.DeviceManager
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.silence.SilenceModePresenter
import app.ui.AppHelper
import app.ui.DateUtils
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class DoNotDisturbActivity : BaseActivity(), TitleBarListener {
    private lateinit var toolbar: CenterToolbar
    private lateinit var switchDnd: Switch
    private lateinit var textStartTime: TextView
    private lateinit var textEndTime: TextView
    private lateinit var timeContent: LinearLayout
    private lateinit var textDesc: TextView
    private lateinit var viewModel: SilenceModePresenter
    private var dialog: LoadingDialog? = null
    private var saveSubscription: Disposable? = null
    private val disposables = CompositeDisposable()

    companion object {

        // The presenter formats the picked time and pushes it into the matching subject, and the
        // onCreate subscription writes it to the text view. The setting is then saved at once
        // without leaving the screen.
        private fun onTimeSet(isStart: Boolean, activity: DoNotDisturbActivity, picker: TimePicker, hour: Int, minute: Int) {
            if (isStart) {
                activity.viewModel.startTimeSubject.onNext(activity.viewModel.formatTime(hour, minute))
            } else {
                activity.viewModel.endTimeSubject.onNext(activity.viewModel.formatTime(hour, minute))
            }
            activity.saveSettings(false)
        }

        private fun onStartTimeClick(activity: DoNotDisturbActivity, v: View) {
            activity.showStartTimePicker()
        }

        private fun onStartTimeIconClick(activity: DoNotDisturbActivity, v: View) {
            activity.showStartTimePicker()
        }

        private fun onEndTimeClick(activity: DoNotDisturbActivity, v: View) {
            activity.showEndTimePicker()
        }

        private fun onEndTimeIconClick(activity: DoNotDisturbActivity, v: View) {
            activity.showEndTimePicker()
        }

        private fun onSwitchClick(activity: DoNotDisturbActivity, v: View) {
            activity.onSwitchToggled()
        }

        // saveSettings(true) finishes only when the commit reports success, so a failed save
        // leaves the screen open.
        private fun onSaveAndExitConfirmed(activity: DoNotDisturbActivity, di: DialogInterface, index: Int) {
            activity.saveSettings(true)
        }

        private fun onExitConfirmed(activity: DoNotDisturbActivity, di: DialogInterface, index: Int) {
            activity.finish()
        }
    }

    /**
     * The picker opens preset to the time currently shown. If checkTimeFormat's result does not
     * split on ":" into exactly two parts, no dialog opens; for example, "22:30" gives hour 22 and
     * minute 30.
     */
    private fun showTimePicker(isStart: Boolean) {
        val listener = TimePickerDialog.OnTimeSetListener { picker, hour, minute -> onTimeSet(isStart, this, picker, hour, minute) }
        val time = if (isStart) textStartTime.text else textEndTime.text
        val keepTime = DateUtils.checkTimeFormat(time.toString())
        val timeArray = keepTime.split(":")
        if (timeArray.size != 2) {
            return
        }
        // Both parts must be plain digits, since toInt throws otherwise.
        val hour = timeArray[0].toInt()
        val minute = timeArray[1].toInt()
        // The last argument selects the 24-hour view.
        val dialog = TimePickerDialog(this, listener, hour, minute, true)
        dialog.show()
    }

    private fun showEndTimePicker() {
        showTimePicker(false)
    }

    private fun showStartTimePicker() {
        showTimePicker(true)
    }

    private fun onSwitchToggled() {
        // The new switch state is pushed before saving so that commitSettings sends it.
        viewModel.enabledSubject.onNext(switchDnd.isChecked)
        saveSettings(false)
    }

    private fun saveSettings(exitAfterSaved: Boolean) {
        // When isDeviceSilenceEnabled is true, nothing is sent. A warning is shown and the view
        // model's values are restored, so an edit that was just made does not stay on screen
        // unsaved.
        if (viewModel.isDeviceSilenceEnabled) {
            AppHelper.showToast(this, R.string.activity_random_try_warning_no_operate_permission)
            viewModel.restoreValues()
            return
        }
        // The field is copied to a local so the null check smart-casts it. Any loading dialog
        // still showing from an earlier save is dismissed before a new one replaces it.
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            this.dialog = null
        }
        this.dialog = LoadingDialog.Builder(this).build()
        // The previous save is disposed so only the latest commit's result can dismiss the dialog
        // or finish. After two quick time edits, only the second save's result is acted on.
        saveSubscription?.dispose()
        // The Boolean result arrives on the main thread. The dialog is dismissed either way, and
        // the screen closes only when the save succeeded and exitAfterSaved was requested.
        saveSubscription = viewModel.commitSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy { success ->
                    this.dialog?.dismiss()
                    if (success && exitAfterSaved) {
                        finish()
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bind = DoNotDisturbBinding.inflate(layoutInflater)
        setContentView(bind.root)

        viewModel = ViewModelProvider(this).get(SilenceModePresenter::class.java)

        toolbar = bind.toolbar
        switchDnd = bind.dndSwitch
        textStartTime = bind.startTimeText
        textEndTime = bind.endTimeText
        timeContent = bind.timeContentLayout
        textDesc = bind.descText

        toolbar.setDelegate(this)

        // An empty id or an unknown device leaves the presenter unattached.
        intent?.getStringExtra("INTENT.INTENT_DEVICE_ID")?.let {
            if (!it.isNullOrEmpty()) {
                val device = DeviceManager.getInstance().getDeviceRefById(it)
                if (device != null) {
                    viewModel.attach(device)
                }
            }
        }

        textStartTime.setOnClickListener { onStartTimeClick(this, it) }
        bind.startTitleText.setOnClickListener { onStartTimeIconClick(this, it) }
        textEndTime.setOnClickListener { onEndTimeClick(this, it) }
        bind.endTitleText.setOnClickListener { onEndTimeIconClick(this, it) }
        switchDnd.setOnClickListener { onSwitchClick(this, it) }

        // Under this flavor and English locale, characters 0 to 4 of the description are replaced
        // with fixed text.
        if (BuildFlavor.getInstanceLazy().isTesla && LocaleManager.getInstance(this).getLanguage() == LocaleManager.Language.ENGLISH) {
            textDesc.text = textDesc.text.replaceRange(0, 5, "Sweepwise")
        }

        // The switch and the time rows follow enabledSubject. INVISIBLE keeps the rows' space in
        // the layout. Setting isChecked from code does not fire the click listener, so this update
        // does not trigger another save.
        disposables.add(viewModel.enabledSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy { it: Boolean ->
                    timeContent.visibility = if (it) View.VISIBLE else View.INVISIBLE
                    switchDnd.isChecked = it
                })

        disposables.add(viewModel.startTimeSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy { textStartTime.text = it })

        disposables.add(viewModel.endTimeSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy { textEndTime.text = it })

        // This comes after the subscriptions so the refreshed values reach the views.
        viewModel.requestRefresh()
    }

    override fun onDestroy() {
        // Disposed first so a commit that completes after destruction cannot touch the dialog or
        // call finish.
        saveSubscription?.dispose()
        disposables.dispose()
        viewModel.release()
        super.onDestroy()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        if (element == TitleBarAction.BACK) {
            // Only time changes are checked, because a switch toggle is saved as soon as it
            // happens. In the dialog, the first handler exits without saving and the second saves
            // and then exits.
            if (viewModel.hasTimeChanged()) {
                // 设置未保存时询问是否保存后退出
                AppHelper.showConfirmDialog(this, R.string.activity_do_not_disturb_warning_setting_not_saved,
                        R.string.activity_do_not_disturb_button_exit, R.string.activity_do_not_disturb_button_save_and_exit,
                        { di, i -> onExitConfirmed(this, di, i) }
                ) { di, i -> onSaveAndExitConfirmed(this, di, i) }
            } else {
                finish()
            }
        }
    }
}
