/*
 * Shows the bind-failure screen. It picks a message for the provisioning error it was given and
 * passes a tap on the next button to the host activity as a retry request. The host must implement
 * BindFailListener, which is checked when the fragment attaches. The listener is held weakly, so a
 * tap after the activity is gone does nothing.
 */
package app.devicebind

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ai.taldabex.android.vacuum.R
import app.device3.ProvisionErrorType
import app.ui.binding.FragmentAddNewDeviceSubviewBindFailBinding
import java.lang.ref.WeakReference

/**
 * When the fragment is built without an argument, the reason is BIND_TIMEOUT.
 */
class BindFailFragment(
    private val reason: ProvisionErrorType = ProvisionErrorType.BIND_TIMEOUT
) : Fragment() {
    private var listener: WeakReference<BindFailListener>? = null
    private lateinit var viewModel: DeviceBindPresenter

    private fun onButtonClicked(view: View) {
        listener?.get()?.onRetryClicked()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host is cast once, here. A host of the wrong type fails at attach time with a
            // named message, instead of on the first tap.
            listener = WeakReference(requireActivity() as BindFailListener)
        } catch (e: ClassCastException) {
            throw ClassCastException("${requireActivity()} must implement IBindFailFragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so every fragment of this flow that asks the same provider gets
        // the same presenter instance.
        viewModel = ViewModelProvider(requireActivity()).get(DeviceBindPresenter::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
        ): View {
        val binding = FragmentAddNewDeviceSubviewBindFailBinding.inflate(inflater, container, false)
        // Several errors share one text. DEVICE_DATA_LOSS and UNABLE_TO_CONNECT_WIFI both use
        // reason_one, and INVALID_DEVICE and INVALID_DEVICE_METADATA both use reason_four.
        // API_REQUEST_FAILED shares reason_three with every error not listed here.
        binding.failReasonText.text = when(reason) {
            ProvisionErrorType.API_REQUEST_FAILED -> {
                getString(R.string.activity_add_new_device_text_fail_reason_three)
            }
            ProvisionErrorType.BIND_TIMEOUT -> {
                getString(R.string.activity_add_new_device_text_fail_reason_eight)
            }
            ProvisionErrorType.INVALID_DEVICE -> {
                getString(R.string.activity_add_new_device_text_fail_reason_four)
            }
            ProvisionErrorType.DEVICE_DATA_LOSS -> {
                getString(R.string.activity_add_new_device_text_fail_reason_one)
            }
            ProvisionErrorType.UNABLE_TO_CONNECT_WIFI -> {
                getString(R.string.activity_add_new_device_text_fail_reason_one)
            }
            ProvisionErrorType.INVALID_DEVICE_METADATA -> {
                getString(R.string.activity_add_new_device_text_fail_reason_four)
            }
            ProvisionErrorType.INVALID_WIFI_AUTH_INFO -> {
                getString(R.string.activity_add_new_device_text_fail_reason_five)
            }
            else -> {
                getString(R.string.activity_add_new_device_text_fail_reason_three)
            }
        }
        binding.nextButton.setOnClickListener {
            onButtonClicked(it)
        }
        return binding.root
    }
}
