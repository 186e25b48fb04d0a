/*
 * Single-method callback that delivers a ControlMapItem result.
 */
package app.choice

import app.device.config.ControlMapItem

interface ValueCallback {
    fun onResult(result : ControlMapItem)
}
