/*
 * Result callback that accepts any Result and discards it without action.
 */
package app.device

import result.Result

object IgnoreResultHandler : (Result) -> Unit {

    override fun invoke(it: Result) {
        IgnoreResultHandler.onResult(it)
    }

    fun onResult(it: Result) {
        // left blank
    }
}
