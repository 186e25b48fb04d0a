/*
 * Contract for a dialog that is bound to a ControlItem, then shown and dismissed.
 */
package app.choice

import app.device.config.ControlItem

interface DialogView {
    fun bind(ctrl : ControlItem)
    fun show()
    fun dismiss()
}
