/*
 * A non-cancelable dialog with a map loading progress bar and a description, which only its
 * Builder can create. The Builder collects optional description text and a starting progress that
 * defaults to 0. build creates the dialog, applies the text if set, always applies the progress,
 * and shows the dialog before returning it. Later updates go through setProgress and
 * setDescription on the returned dialog.
 */
package app.ui.widget

import ai.taldabex.android.vacuum.R

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

class MapLoadingDialog private constructor(context: Context) : Dialog(context, R.style.CustomProgressDialog) {
    private val descriptionView: TextView
    private val progressBar: ProgressBar

    init {
        setContentView(R.layout.dialog_loading_map)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        descriptionView = findViewById<View>(R.id.loading_map_desc) as TextView
        progressBar = findViewById<View>(R.id.loading_map_progress) as ProgressBar
    }

    /**
     * The value goes to the ProgressBar unchanged, and the ProgressBar clamps it to its range from
     * 0 to its max.
     */
    fun setProgress(progress: Int) {
        progressBar.setProgress(progress)
    }

    fun setDescription(desc: String) {
        descriptionView.setText(desc)
    }


    class Builder(context: Context) {
        private val context = context
        private var content: String? = null
        private var progress = 0
        private var descriptionView: TextView? = null
        private var progressBar: ProgressBar? = null

        fun build(): MapLoadingDialog {
            val dialog = MapLoadingDialog(context)
            content?.let {
                dialog.setDescription(it)
                descriptionView = dialog.descriptionView
            }
            dialog.setProgress(progress)
            progressBar = dialog.progressBar
            dialog.show()
            return dialog
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setProgress(progress: Int): Builder {
            this.progress = progress
            return this
        }
    }
}
