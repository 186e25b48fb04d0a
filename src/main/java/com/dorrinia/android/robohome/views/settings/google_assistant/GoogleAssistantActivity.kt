/*
 * Screen that lets the user add voice shortcuts for one device, keeping the add button enabled
 * only until that device's four control shortcuts are active. onCreate reads the device id from
 * the launching intent and sets the button from the currently active shortcuts. A click runs
 * pushShortcut, which checks the device's shortcuts asynchronously and, on success, recomputes the
 * button state on the main thread. The device id, the current loading dialog and the subscription
 * composite are shared by these methods, and the subscriptions are disposed in onDestroy.
 */
package com.dorrinia.android.robohome.views.settings.google_assistant

import ai.taldabex.android.vacuum.R
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import app.activity.BaseActivity
import app.ui.binding.GoogleAssistantBinding
import app.device3.DeviceManager
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import app.shortcut.ShortcutOperation
import app.shortcut.ShortcutPublisher
import app.shortcut.toShortcutAction
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class GoogleAssistantActivity() : BaseActivity(), TitleBarListener, View.OnClickListener {

    private lateinit var binding: GoogleAssistantBinding
    private lateinit var addShortcutsButton : Button

    /**
     * Set once in onCreate from the intent extra. When it is null, pushShortcut does nothing and
     * updateButtonState can match no shortcut, so the button stays enabled.
     */
    private var deviceId: String? = null

    private var loadingDialog: LoadingDialog? = null

    /**
     * Collects each pending shortcut subscription so onDestroy can cancel them before their
     * callbacks touch a finished activity.
     */
    private val disposables = CompositeDisposable()

    /**
     * Pushes the shortcuts of the current device and refreshes the button state on success.
     */
    private fun pushShortcut() {
        // Returns silently when no device id was passed or DeviceManager does not know the device,
        // so a click then shows no dialog at all.
        val deviceId = this.deviceId ?: return
        val deviceRef = DeviceManager.getInstance().getDeviceRefById(deviceId)
        val device = deviceRef ?: return
        // Dismisses any dialog left from an earlier click before the stored reference is replaced,
        // so only one loading dialog is tracked.
        loadingDialog?.dismiss()
        val dialog = LoadingDialog.Builder(this)
            .build()
        loadingDialog = dialog
        val robotName = device.get()?.getDevice()?.deviceName
        val publisher = ShortcutPublisher
        // A device without a name still gets shortcuts, labelled with the fallback text.
        val shortcuts = publisher.buildShortcuts(deviceId, robotName ?: "vacuum")
        // firstOrError takes only the first emitted result, and a stream that completes without
        // emitting goes to onError and shows the internal error dialog. Results are moved to the
        // main thread because both branches touch views.
        val disposable = publisher
            .checkShortcutsPresent(shortcuts)
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    dialog.dismiss()
                    showInternalErrorDialog()
                },
                onSuccess = {
                    dialog.dismiss()
                    if (it) {
                        updateButtonState()
                    } else {
                        showInternalErrorDialog()
                    }
                }
            )
        disposables.add(disposable)
    }

    private fun updateButtonState() {
        val publisher = ShortcutPublisher
        val shortcuts = publisher.getActiveShortcuts()
        if (shortcuts.size >= 4) {
            loadingDialog = LoadingDialog.Builder(this)
                .build()
        }
        // The button is disabled once all four shortcuts of this device are present
        var enabled = 0
        for (shortcut in shortcuts) {
            val action = shortcut.toShortcutAction()
            val deviceId = action?.deviceId
            val operation = action?.operation
            if (deviceId != null && deviceId == this.deviceId) {
                when (operation) {
                    ShortcutOperation.START, ShortcutOperation.PAUSE,
                    ShortcutOperation.RESUME, ShortcutOperation.STOP -> enabled++
                    else -> {}
                }
            }
        }
        // Example: active START, PAUSE, RESUME and STOP shortcuts for this device give 4 and
        // disable the button. Three of them, or shortcuts that belong to another device, leave it
        // enabled.
        if (enabled == 4) {
            setButtonDisabled()
            loadingDialog?.dismiss()
        } else {
            setButtonEnabled()
            loadingDialog?.dismiss()
        }
    }

    private fun setButtonDisabled() {
        addShortcutsButton.setBackgroundResource(R.drawable.btn_bg_gray)
        addShortcutsButton.isEnabled = false
    }

    private fun setButtonEnabled() {
        addShortcutsButton.setBackgroundResource(R.drawable.button_main)
        addShortcutsButton.isEnabled = true
    }

    private fun showInternalErrorDialog() {
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.warning_internal_error)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
        dialog.show()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        if (element == TitleBarAction.BACK) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GoogleAssistantBinding.inflate(layoutInflater)
        addShortcutsButton = binding.addShortcutsButton
        setContentView(binding.root)
        binding.toolbar.setDelegate(this)
        deviceId = intent.getStringExtra("INTENT.INTENT_DEVICE_ID")
        binding.addShortcutsButton.setOnClickListener(this)
        updateButtonState()
    }

    override fun onDestroy() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
        super.onDestroy()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.button_add_shortcuts -> pushShortcut()
        }
    }
}
