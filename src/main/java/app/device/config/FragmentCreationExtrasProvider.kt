/*
 * Supplies CreationExtras for view-model creation. A given provider's result wins, and when there
 * is no provider or it returns null, the hosting activity's default extras are used instead.
 */
package app.device.config

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class FragmentCreationExtrasProvider(
    private val provider: Function0<CreationExtras?>?,
    private val fragment: Fragment
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        val value = provider?.invoke()
        if (value != null)
            return value
        else return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
