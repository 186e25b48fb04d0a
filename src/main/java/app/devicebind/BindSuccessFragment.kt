/*
 * Shows the bind-success screen and passes a tap on its next button to the host activity through
 * BindSuccessListener. The host is cast when the fragment attaches and is held weakly. A host of
 * the wrong type fails at attach, and a tap after the host is gone is ignored.
 */
package app.devicebind

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.BindSuccessBinding
import java.lang.ref.WeakReference

class BindSuccessFragment : Fragment() {
    private var listener: WeakReference<BindSuccessListener>? = null
    private lateinit var viewModel: DeviceBindPresenter

    private fun onButtonClicked(view: View) {
        listener?.get()?.onNextClicked()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = WeakReference(requireActivity() as BindSuccessListener)
        } catch (e: ClassCastException) {
            throw ClassCastException("${requireActivity()} must implement IBindSuccessFragmentListener.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity-scoped, so this is the same presenter the other fragments of the flow get.
        viewModel = ViewModelProvider(requireActivity()).get(DeviceBindPresenter::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
        ): View {

        val binding = BindSuccessBinding.inflate(inflater, container, false)
        binding.nextButton.setOnClickListener {
            onButtonClicked(it)
        }
        return binding.root
    }
}
