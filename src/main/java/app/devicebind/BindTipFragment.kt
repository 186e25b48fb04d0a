/*
 * Shows a binding tip and passes a tap on its next button to the host activity through
 * BindTipListener. The host is checked by a cast when the fragment attaches and is kept as a weak
 * reference, so taps after the host is released do nothing.
 */
package app.devicebind

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.BindTipBinding
import java.lang.ref.WeakReference

class BindTipFragment : Fragment() {
    private lateinit var viewModel: DeviceBindPresenter
    private var listener: WeakReference<BindTipListener>? = null

    private fun onButtonClicked(view: View) {
        listener?.get()?.onNextClicked()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener  = WeakReference<BindTipListener>(activity as BindTipListener)
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement IBindTipFragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the activity as owner, so this fragment shares one presenter instance with the rest
        // of the flow.
        viewModel = ViewModelProvider(requireActivity())
            .get(DeviceBindPresenter::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
        ): View {
        val binding = BindTipBinding.inflate(inflater, container, false)
        binding.nextButton.setOnClickListener {
            onButtonClicked(it)
        }
        return binding.root
    }
}
