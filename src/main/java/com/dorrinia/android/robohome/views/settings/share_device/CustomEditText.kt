/*
 * An EditText that, after a cut, copy or paste from the text menu, rewrites the clipboard's first
 * item with spaces and hyphens removed. The normal action runs first, then a helper. The paste
 * helper also puts the cleaned text into the field.
 */
package com.dorrinia.android.robohome.views.settings.share_device

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText(
    context: Context,
    attrs: AttributeSet?
) : AppCompatEditText(context, attrs), MenuItem.OnMenuItemClickListener {

    /**
     * Returns false, so menu clicks sent here are not consumed.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return false
    }

    private fun pasteStrippedClipboard() {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()
            && clipboard.primaryClip?.itemCount!! > 0) {
            val item = clipboard.primaryClip?.getItemAt(0)
            val itemText =  item?.text
            // trim drops leading and trailing whitespace such as newlines; then every remaining
            // space and hyphen is removed.
            var stripped = itemText?.trim()?.toString()?.replace(" ", "")
            stripped = stripped?.replace("-", "")
            val clipboardContent = ClipData.newPlainText(null, stripped ?: "")
            clipboard.setPrimaryClip(clipboardContent)
            // Replaces the whole field rather than inserting at the cursor, overwriting what super
            // just pasted. The cursor then moves to the end, or to 0 if no text was read.
            setText(stripped)
            setSelection(stripped?.length ?: 0)
        }
    }

    private fun stripClipboard() {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()
            && clipboard.primaryClip?.itemCount!! > 0) {
            val itemText = clipboard.primaryClip?.getItemAt(0)?.text
            val stripped = itemText?.trim()?.toString()?.replace(" ", "")?.replace("-", "")
            clipboard.setPrimaryClip(ClipData.newPlainText(null, stripped ?: ""))
        }
    }

    /**
     * After cut, copy or paste, the clipboard's first item is rewritten without spaces or hyphens;
     * after paste it also replaces the field's text. For example, "12 34-56" becomes "123456".
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        // The default action runs first, so the clipboard is rewritten only after a cut or copy
        // has filled it.
        val ret = super.onTextContextMenuItem(id)
        when (id) {
            android.R.id.cut -> stripClipboard()
            android.R.id.copy -> stripClipboard()
            android.R.id.paste -> pasteStrippedClipboard()
        }
        return ret
    }
}
