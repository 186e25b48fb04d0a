/*
 * A two-button confirm bar that forwards cancel and OK clicks to a weakly held ConfirmCallback and
 * lets callers relabel either button. Hiding the bar restores the OK label to the platform's
 * default OK text.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import app.map.ConfirmCallback
import app.ui.binding.OperationConfirmWidgetBinding
import java.lang.ref.WeakReference

class DeviceOperationConfirmWidget(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener {

    private lateinit var cancelButton: Button
    private lateinit var okButton: Button
    /**
     * Held weakly, so the widget does not keep the callback alive. When it is null or collected,
     * clicks are ignored.
     */
    var delegate: WeakReference<ConfirmCallback>? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    init {
        OperationConfirmWidgetBinding.inflate(LayoutInflater.from(context), this, true).also {
            cancelButton = it.buttonCancel
            okButton = it.buttonOk
        }

        // The widget itself is the listener for both buttons, routing clicks through onClick.
        cancelButton.setOnClickListener(this)
        okButton.setOnClickListener(this)
    }

    val buttonOkText: String
        get() = okButton.text.toString()

    /**
     * Dispatches on view id, so a click from any other view does nothing.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.button_cancel) {
            delegate?.get()?.onCancelClick()
        } else if (v?.id == R.id.button_ok) {
            delegate?.get()?.onOkClick()
        }
    }

    fun setButtonCancelText(cancelResId: Int) {
        cancelButton.text = resources.getString(cancelResId)
    }

    fun setButtonOkText(okResId: Int) {
        okButton.text = resources.getString(okResId)
    }

    /**
     * Any custom OK label set through setButtonOkText is lost on hide, so callers must set it
     * again before showing the bar.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            okButton.text = resources.getString(android.R.string.ok)
        }
    }
}
