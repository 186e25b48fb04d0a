package app.robot

import android.content.Intent

/**
 * Implemented by screens that take intents, refresh device status and show loading.
 */
interface DeviceControlView {

    /**
     * handle intent
     */
    fun handleIntent(intent: Intent)

    /**
     * refresh status
     */
    fun refresh()

    /**
     * set loading
     */
    fun setLoading(needloading: Boolean)

    /**
     * destroy
     */
    fun destroy()
}
