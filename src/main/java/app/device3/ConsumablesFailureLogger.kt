/*
 * Logs the same fixed error message for every consumables failure, including a null one; the
 * throwable itself is not logged.
 */
package app.device3

import logging.Logger

internal object ConsumablesFailureLogger : (Throwable?) -> Unit {

    fun logConsumablesError(e: Throwable?) {
        Logger.error("get consumables failed")
    }

    override fun invoke(t: Throwable?) {
        logConsumablesError(t)
    }
}
