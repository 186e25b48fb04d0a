/*
 * Collects per-class initializer lambdas and turns them into a ViewModelFactory.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class FactoryBuilder {
    private val initializers: MutableList<ViewModelInitializer<*>> = mutableListOf()


    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: CreationExtras.() -> T
    ): Unit = run {
        initializers +=
            ViewModelInitializer(clazz.java, initializer)
    }


    /**
     * Copies the list into an array, so initializers added after build do not reach the returned
     * factory.
     */
    fun build(): ViewModelProvider.Factory =
        ViewModelFactory(
            *initializers.toTypedArray()
        )
}
