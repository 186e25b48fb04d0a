/*
 * Gathers the saved state of each SavedStateHandle in the owner's SavedStateHandlesVM into one
 * Bundle for a SavedStateRegistry, and hands restored per-key bundles back. performRestore reads
 * from the registry at most once until the next saveState.
 */
package androidx.lifecycle

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry

class SavedStateHandlesProvider(
    private val savedStateRegistry: SavedStateRegistry,
    viewModelStoreOwner: ViewModelStoreOwner
) : SavedStateRegistry.SavedStateProvider {
    private val handles by lazy { viewModelStoreOwner.getSavedStateHandlesVM() }
    private var restored = false
    private var restoredState: Bundle? = null

    /**
     * Removes the key after reading it, so a second call for the same key returns null. Once the
     * last key is taken, the bundle is dropped.
     */
    fun consumeRestoredStateForKey(key: String): Bundle? {
        performRestore()
        val res = restoredState?.getBundle(key)
        restoredState?.remove(key)
        if (restoredState?.isEmpty == true) {
            restoredState = null
        }
        return res
    }

    /**
     * Starts from restored entries nobody has consumed yet, so they outlive another save; live
     * handles replace entries with the same key.
     */
    override fun saveState(): Bundle = Bundle().apply {
        restoredState?.let {
            putAll(it)
        }
        handles.savedStateHandles.forEach { (key, value) ->
            val savedState = value.savedStateProvider().saveState()
            if (savedState != Bundle.EMPTY) {
                putBundle(key, savedState)
            }
        }
        // Lets the next performRestore read from the registry again.
        restored = false
    }

    fun performRestore() {
        if (!restored) {
            restoredState = savedStateRegistry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
            restored = true
            // Reading handles forces the lazy SavedStateHandlesVM to be created.
            handles
        }
    }
}
