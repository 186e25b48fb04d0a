/*
 * A no-argument callback that dismisses the loading dialog given at construction.
 */
package com.dorrinia.android.robohome.views.device

import app.ui.widget.LoadingDialog

class DismissDialogAction(private val dialog: LoadingDialog) : Function0<Unit> {
    override fun invoke() = dismissDialog()
    private fun dismissDialog() {
        dialog.dismiss()
    }
}
