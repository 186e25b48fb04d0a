package ai.taldabex.android.app.views.device.vacuum

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * A function that returns the [ViewModelStore] of the [fragment]'s activity.
 */
class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so call this
     * only while attached.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
