package app.device.config

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Returns the hosting activity's view-model store, so view models looked up through a fragment are
 * shared at activity scope.
 */
class FragmentViewModelStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        val viewModelStore = fragment.requireActivity().viewModelStore
        return viewModelStore
    }
}
