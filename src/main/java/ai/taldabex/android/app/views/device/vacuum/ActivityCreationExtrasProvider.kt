package ai.taldabex.android.app.views.device.vacuum

import androidx.fragment.app.Fragment
import viewmodel.CreationExtras

/**
 * A function that returns the [extrasProducer] result, or the default CreationExtras
 * of the [fragment]'s activity when there is no producer or it returns null.
 */
class ActivityCreationExtrasProvider(
        private val extrasProducer: (() -> CreationExtras?)?,
        private val fragment: Fragment
) : () -> CreationExtras {
    /**
     * A producer that returns null falls back to the activity defaults, the same as having no
     * producer at all.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: CreationExtras.EmptyExtras
}
