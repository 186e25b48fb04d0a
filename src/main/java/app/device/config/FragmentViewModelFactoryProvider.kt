package app.device.config

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Returns the hosting activity's default view-model factory, so view models obtained through a
 * fragment are created the way the activity creates them.
 */
class FragmentViewModelFactoryProvider(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        val factory = fragment.requireActivity().defaultViewModelProviderFactory
        return factory
    }
}
