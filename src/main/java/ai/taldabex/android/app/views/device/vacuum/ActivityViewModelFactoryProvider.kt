package ai.taldabex.android.app.views.device.vacuum

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * A function that returns the default [ViewModelProvider.Factory] of the [fragment]'s activity.
 */
class ActivityViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    /**
     * Looked up on every call, not cached. It throws if the fragment has no activity yet.
     */
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
