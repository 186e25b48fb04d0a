/*
 * Listens to a choice dialog view placed on the fragment's binding root and used to pick a sweep
 * fan mode. Both confirm and cancel remove that view from the root. Only a confirm with a non-null
 * item passes the item, the weak fragment reference and the fan mode holder on to
 * applyFanModeStatic.
 */
package app.device.config

import app.choice.ChoiceDialogView
import app.choice.ChoiceListener
import app.mqtt.model.SweepFanMode
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class SmartAreaSelectionListener internal constructor(
    private val weakSelf: WeakReference<RegionEditFragment>,
    private val choiceView: ChoiceDialogView,
    private val ref: Ref.ObjectRef<SweepFanMode?>
) : ChoiceListener {
    override fun onConfirm(item: Int?) {
        val self = weakSelf.get()
        if (self != null) {
            val binding = RegionEditFragment.getBinding(self)
            val rootView = binding?.root
            rootView?.removeView(choiceView)
        }
        // A null item ends the confirm after the view has been removed, so it then behaves like
        // cancel.
        if (item == null) {
            return
        }
        RegionEditFragment.applyFanModeStatic(ref, weakSelf, item)
    }

    override fun onCancel() {
        val self = weakSelf.get()
        if (self != null) {
            val binding = RegionEditFragment.getBinding(self)
            val rootView = binding?.root
            rootView?.removeView(choiceView)
        }
    }
}
