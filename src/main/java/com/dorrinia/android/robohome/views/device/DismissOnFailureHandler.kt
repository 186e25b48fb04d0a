/*
 * Like the error handler, it dismisses the dialog and ignores the throwable.
 */
package com.dorrinia.android.robohome.views.device

import app.ui.widget.LoadingDialog

class DismissOnFailureHandler(private val dialog: LoadingDialog): Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) = dialog.dismiss()
}
