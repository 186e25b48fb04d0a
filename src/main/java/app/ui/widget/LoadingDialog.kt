/*
 * A non-cancelable loading dialog with a text message, which only its Builder can create. build
 * constructs the dialog, applies the message if one was set, and shows it before returning, so the
 * caller gets a dialog that is already visible and must dismiss it itself. Without a message the
 * layout's own text stays, and setMessage on the dialog can change the text while it shows.
 */
package app.ui.widget

import ai.taldabex.android.vacuum.R

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

class LoadingDialog private constructor(context: Context) : Dialog(context, R.style.CustomProgressDialog) {
    private val messageView: TextView

    class Builder(private val context: Context) {
        private var message: String? = null

        fun build(): LoadingDialog = LoadingDialog(context).also { dialog ->
            message?.let {
                dialog.setMessage(it)
            }
            dialog.show()
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setMessage(messageRes: Int): Builder {
            this.message = context.getString(messageRes)
            return this
        }
    }

    init {
        setContentView(R.layout.widgets_custom_progress_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        messageView = findViewById<View>(R.id.text_tip) as TextView
    }

    fun setMessage(msg: String) {
        messageView.text = msg
    }
}
