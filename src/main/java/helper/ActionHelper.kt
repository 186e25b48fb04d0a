package helper

import io.reactivex.disposables.CompositeDisposable

/**
 * Pending actions of a widget (subscriptions it started); clear() cancels them all.
 */
class ActionHelper {
    private val actions = CompositeDisposable()

    fun clear() {
        actions.clear()
    }
}
