/*
 * A Lazy that gets a ViewModel through a ViewModelProvider on first access and caches it for later
 * reads.
 */
package androidx.lifecycle

import kotlin.reflect.KClass
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelLazy<VM : ViewModel>(
    private val viewModelClass: KClass<VM>,
    private val storeProducer: () -> ViewModelStore,
    private val factoryProducer: () -> ViewModelProvider.Factory,
    private val extrasProducer: () -> CreationExtras
) : Lazy<VM> {
    private var cached: VM? = null

    override val value: VM
        get() {
            val viewModel = cached
            // The producers are called only on a cache miss. Because the provider returns the
            // instance already in the store, a new ViewModelLazy over the same store yields the
            // same ViewModel.
            return if (viewModel == null) {
                val factory = factoryProducer()
                val store = storeProducer()
                ViewModelProvider(
                    store = store,
                    factory = factory,
                    defaultCreationExtras = extrasProducer()
                ).get(viewModelClass.java).also {
                    cached = it
                }
            } else {
                viewModel
            }
        }

    /**
     * True only after value has been read once.
     */
    override fun isInitialized(): Boolean = cached != null
}
