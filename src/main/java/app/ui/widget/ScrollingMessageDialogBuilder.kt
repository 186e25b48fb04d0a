/*
 * An AlertDialog builder whose dialogs are not cancelable by default and whose message text
 * scrolls vertically. create adds a show listener that finds the standard message TextView and
 * gives it a scroller, a scrollbar and a scrolling movement method; the null checks cover dialogs
 * without a message view. setHtmlMessage parses the text as HTML before handing it to setMessage.
 */
package app.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.widget.Scroller
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

@SuppressLint("NewApi")
class ScrollingMessageDialogBuilder(context: Context) :
    AlertDialog.Builder(context) {
    override fun create(): AlertDialog {
        val dialog = super.create()
        dialog.setOnShowListener {
            val message = dialog.findViewById<TextView>(android.R.id.message)
            message?.setScroller(Scroller(context))
            message?.isVerticalScrollBarEnabled = true
            message?.movementMethod = ScrollingMovementMethod()
        }
        return dialog
    }

    fun setHtmlMessage(messageId: Int): AlertDialog.Builder = setHtmlMessage(context.getString(messageId))

    fun setHtmlMessage(message: String): AlertDialog.Builder =
            super.setMessage(
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(message)
                    })

    init {
        setCancelable(false)
    }
}
