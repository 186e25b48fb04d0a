/*
 * Runs the vacuum control screen. It binds the presenter to the device id from the intent, adds
 * the operation fragment on first creation, shows an alert for each device event and puts the
 * device name in the toolbar. System and toolbar back presses both go through handleBack, which
 * pops a map or region-edit fragment and otherwise finishes. onStart and onStop move the presenter
 * between radical and normal mode, and onDestroy disposes the presenter's subscriptions and this
 * screen's own.
 */
package ai.taldabex.android.app.views.device.vacuum

import ai.taldabex.android.vacuum.R
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import app.activity.BaseActivity
import app.ui.binding.VacuumAppBinding
import com.dorrinia.android.robohome.views.settings.DeviceSettingActivity
import app.device.config.MapFragment
import app.device.config.RegionEditFragment
import app.device3.DeviceEventSubject
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference
import app.map.DevicePresenter
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class VacuumActivity : BaseActivity(), TitleBarListener {

	private lateinit var rootView: VacuumAppBinding

	private val viewModel: DevicePresenter by viewModels()

	private val disposables = CompositeDisposable()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		rootView = VacuumAppBinding.inflate(layoutInflater)
		setContentView(rootView.root)

		rootView.toolbar.setDelegate(this)

		// Without this extra, bindDevice is never called.
		intent.getStringExtra("INTENT.INTENT_DEVICE_ID")?.run {
			viewModel.bindDevice(this)
		}
		// This runs only on a fresh start, because after recreation the fragment manager restores
		// the existing fragment and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			supportFragmentManager.beginTransaction().add(R.id.fragment_container, VacuumOperationFragment()).commit()
		}

		// The back callback and the event observer reach the activity only through this weak
		// reference.
		val weakSelf = WeakReference(this)
		onBackPressedDispatcher.addCallback(BackPressCallback(weakSelf))

		// Device events are observed on the main thread, where the alert dialogs must be built,
		// and the subscription is kept in disposables so that onDestroy ends it.
		viewModel.getDeviceRef()?.get()?.getDeviceState()?.deviceEventPublishSubject?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(
			onNext = ErrorDialogObserver(weakSelf)
		)?.run {
			weakSelf.get()?.disposables?.add(this)
		}

		viewModel.getDeviceRef()?.get()?.getDevice()?.deviceName?.run {
			rootView.toolbar.setTitle(this)
		}
	}

	override fun onDestroy() {
		viewModel.disposeAll()
		disposables.dispose()
		super.onDestroy()
	}

	override fun onStart() {
		super.onStart()
		// The robot's reports go to one listener: take them back from the screens opened meanwhile.
		viewModel.attachToDeviceController()
		viewModel.setDeviceRemoteControl(true)
		viewModel.startRadicalMode()
	}

	override fun onStop() {
		// onStop leaves radical mode, and onStart enters it again each time the screen becomes
		// visible.
		viewModel.setNormalMode()
		super.onStop()
	}

	/**
	 *  binding toolbar click listener
	 */
	override fun onTitleBarAction(element: TitleBarAction) {
		if (element == TitleBarAction.BACK) {
			handleBack()
		} else if (element == TitleBarAction.RIGHT_BUTTON_ONE) {
			// If there is no bound device id, the settings button does nothing.
			val id = viewModel.getDeviceRef()?.get()?.getDevice()?.deviceId ?: return
			Intent(this, DeviceSettingActivity::class.java).apply {
				putExtra("INTENT.INTENT_DEVICE_ID", id)
			}.run {
				startActivity(this)
			}
		}
	}

	private fun handleBack() {
		val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
		// The operation fragment was added without a back stack entry, so back from it closes the
		// activity.
		if (fragment is RegionEditFragment || fragment is MapFragment) {
			supportFragmentManager.popBackStack()
			return
		}
		finish()
	}

	/**
	 * 创建 BackPressCallback
	 *
	 * @param reference 弱引用所创建的 activity
	 */
	class BackPressCallback(private val reference: WeakReference<VacuumActivity>) : OnBackPressedCallback(true) {
		override fun handleOnBackPressed() {
			reference.get()?.apply {
				handleBack()
			}
		}
	}

	/**
	 * It implements the function type so it can be passed straight to subscribeBy as onNext.
	 */
	class ErrorDialogObserver(private val weakSelf: WeakReference<VacuumActivity>) : (DeviceEventSubject) -> Unit {

		override fun invoke(msg: DeviceEventSubject) {
			showMessage(msg)
		}

		private fun showMessage(msg: DeviceEventSubject) {
			weakSelf.get()?.run {
				AlertDialog.Builder(this)
					.setTitle(msg.deviceName)
					.setMessage(msg.msg)
					.setPositiveButton(android.R.string.ok, ::ignoreClick)
					.show()
			}
		}

		/**
		 * The builder dismisses the dialog itself, so OK only closes it.
		 */
		private fun ignoreClick(di: DialogInterface, i: Int) {
			// ignore
		}
	}
}
