package app.activity

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
    open fun disposeAll() {}

    /**
     * Screens call these when they close or start over; subclasses override the ones they need.
     */
    open fun release() {}

    open fun resetState() {}

    open fun clearSubscriptions() {}

    open fun clearDisposables() {}

    open fun dispose() {}

    open fun reset() {}
}
