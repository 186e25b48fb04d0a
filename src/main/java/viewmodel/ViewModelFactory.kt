/*
 * Creates view models by finding the initializer registered for the exact requested class and
 * running it with the given extras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private vararg val initializers: ViewModelInitializer<*>) :
    ViewModelProvider.Factory {

    /**
     * The standard Factory entry point passes EmptyExtras, so initializers see null for every key.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create(modelClass, CreationExtras.EmptyExtras)

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Every initializer for the class is run; the last one registered wins.
        var viewModel: T? = null
        for (initializer in initializers) {
            // Uses exact Class equality, so an initializer for a superclass or a subclass does not
            // match.
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer(
                    extras
                ) as? T
            }
        }
        return viewModel ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }
}
