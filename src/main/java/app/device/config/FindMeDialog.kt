/*
 * A full-screen dialog with a fixed layout that cannot be dismissed by tapping outside it or
 * pressing back.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import android.app.Dialog
import android.content.Context

class FindMeDialog private constructor(context: Context) : Dialog(context, R.style.CustomProgressDialog) {

    class Builder(private val context: Context) {
        /**
         * Returns the dialog already showing, so the caller must keep it in order to dismiss it.
         */
        fun build(): FindMeDialog {
            val instance = FindMeDialog(context)
            instance.show()
            return instance
        }
    }

    init {
        setContentView(R.layout.widgets_custom_find_me_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
