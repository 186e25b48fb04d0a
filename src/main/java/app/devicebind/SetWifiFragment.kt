/*
 * Collects the Wi-Fi name and password for the device and hands them to the shared
 * DeviceBindPresenter to start binding. It then tells the host activity through a weakly held
 * SetWifiFragmentListener. A name passed to the constructor prefills the name field, and the
 * presenter decides whether the 5 GHz notice shows. Click handlers capture the inputs and the
 * context through weak references, and onDestroyView drops the strong view fields.
 */
package app.devicebind

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.AddNewDeviceSetWifiBinding
import logging.Logger
import app.ui.AppHelper
import java.lang.ref.WeakReference

class SetWifiFragment(private val wifiName: String = "") : Fragment() {
    private var wifiNameInput : EditText? = null
    private var passwordInput: EditText? = null
    private var passwordVisible = false
    private lateinit var viewModel: DeviceBindPresenter

    private var listenerRef: WeakReference<SetWifiFragmentListener>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Unlike CheckDeviceStateFragment, this fragment only logs a host that lacks the listener
        // interface. listenerRef then stays null, so submit and skip notify nobody.
        try {
            listenerRef = WeakReference(requireActivity() as SetWifiFragmentListener)
        } catch (e: ClassCastException) {
            Logger.log(
                requireActivity().toString() +
                        " must implement ISetWifiFragmentListener."
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity())[DeviceBindPresenter::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentSetWifiBinding = AddNewDeviceSetWifiBinding.inflate(inflater, container, false)

        // Do some initialization of UI components
        wifiNameInput = fragmentSetWifiBinding.inputWifiName
        passwordInput = fragmentSetWifiBinding.inputWifiPwd
        val imagePwdEye = WeakReference(fragmentSetWifiBinding.imagePwdEye)
        val weakInputName = WeakReference(wifiNameInput)
        val weakInputPwd = WeakReference(passwordInput)

        // Starts with input type 145 and passwordVisible set to true. togglePasswordVisibility
        // swaps between 145 when visible and 129 when hidden, so the flag and the type must stay
        // in step.
        passwordInput?.inputType = 145
        passwordVisible = true
        fragmentSetWifiBinding.imagePwdEye.setOnClickListener { v: View ->
            togglePasswordVisibility(weakInputPwd, imagePwdEye, v)
        }

        val weakContext = WeakReference(requireContext())
        fragmentSetWifiBinding.buttonNext.setOnClickListener { v: View ->
            onNextClick(weakInputName, weakInputPwd, weakContext, v)
        }
        fragmentSetWifiBinding.buttonPrevious.setOnClickListener(::onSkipClick)

        // Only a name with a non-whitespace character prefills the field; empty or blank names
        // leave it as the layout set it.
        if (wifiName.isNotEmpty() && !wifiName.isBlank()) {
            wifiNameInput?.setText(wifiName)
        }
        // The 5 GHz notice is hidden when the device supports 5 GHz Wi-Fi.
        val notSupport5g = fragmentSetWifiBinding.textNotSupport5g
        notSupport5g.visibility = if (viewModel.supports5GWifi()) View.GONE else View.VISIBLE
        return fragmentSetWifiBinding.root
    }

    /**
     * An empty or null password is passed as null, so "" gives startBindFlow(name, null). The
     * presenter is called before the host is told that the Wi-Fi was submitted.
     */
    private fun submitWifi(name: String, password: String?) {
        viewModel.startBindFlow(
            name, if (password.isNullOrEmpty()) null else password
        )
        listenerRef?.let {
            val listener = it.get()
            listener?.onWifiSubmitted()
        }
    }

    private fun togglePasswordVisibility(
        weakInputPwd: WeakReference<EditText?>,
        weakImagePwdEye: WeakReference<ImageView>,
        v: View
    ) {
        passwordVisible = !passwordVisible
        val input = weakInputPwd.get()
        input?.let {
            it.inputType = if (passwordVisible) 145 else 129
        }
        val imagePwdEye = weakImagePwdEye.get()
        // The icon follows the flag: an opened eye when visible and a closed eye when hidden.
        imagePwdEye?.let {
            it.setImageResource(
                if (passwordVisible) {
                    R.mipmap.activity_register_eye_opened
                } else {
                    R.mipmap.activity_register_eye_closed
                }
            )
        }
    }

    private fun onNextClick(
        weakInputName: WeakReference<EditText?>,
        weakInputPwd: WeakReference<EditText?>,
        weakContext: WeakReference<Context>,
        v: View
    ) {
        val inputName = weakInputName.get()
        val text = inputName?.text
        val passwordText = weakInputPwd.get()?.text

        // An empty name shows a toast and stops here, so neither the presenter nor the host is
        // called. A name made only of spaces passes this check, and any password, including none,
        // is allowed.
        if (text == null || text.toString().isEmpty()) {
            val context = weakContext.get()
            if (context != null) {
                AppHelper.showToast(context, R.string.activity_add_new_device_warning_fill_ssid_and_password)
            }
            return
        }

        // Hide the keyboard before submitting.
        passwordInput?.let { AppHelper.hideKeyboard(requireContext(), it) }

        submitWifi(text.toString(), passwordText?.toString())
    }

    private fun onSkipClick(v: View) {
        listenerRef?.let {
            val listener = it.get()
            listener?.onSkip()
        }
    }

    override fun onDestroyView() {
        wifiNameInput?.clearFocus()
        passwordInput?.clearFocus()
        // Clearing the fields lets the destroyed views be released while the fragment itself stays
        // alive.
        wifiNameInput = null
        passwordInput = null
        super.onDestroyView()
    }
}
